/*
 * A stateless singleton whose equality, hash and string form do not depend on the instance.
 */
package app.display;

public final class SwitchType {
    public static final SwitchType INSTANCE = new SwitchType();

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof SwitchType)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        return -354104152;
    }

    @Override
    public final String toString() {
        return "SwitchType";
    }
}
