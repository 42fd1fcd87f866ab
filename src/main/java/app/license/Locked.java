/*
 * A singleton access result that always reports locked: isUnlocked is true only for values not
 * equal to INSTANCE, and every Locked equals INSTANCE.
 */
package app.license;

public final class Locked implements AccessResult {
    public static final Locked INSTANCE = new Locked();

    @Override
    public final boolean isUnlocked() {
        return !equals(INSTANCE);
    }

    public final boolean equals(Object other) {
        if (this != other) {

            if (other instanceof Locked) {
                return true;
            }
            return false;
        }
        return true;
    }

    public final int hashCode() {
        return 1227608966;
    }

    public final String toString() {
        return "Locked";
    }
}
