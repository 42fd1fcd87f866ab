package app.display;

/**
 * The error handler's decision to leave an error alone; all instances compare equal.
 */
public final class NoAction {
    public static final NoAction INSTANCE = new NoAction();

    @Override
    public final boolean equals(Object other) {
        return other instanceof NoAction;
    }

    @Override
    public final int hashCode() {
        return 1579484425;
    }

    @Override
    public final String toString() {
        return "Ignore";
    }
}
