/*
 * Holds a license state flagged by whether it is activated, with value equality on that flag.
 * hashCode uses the same 1231/1237 pair as Boolean.hashCode, so equal instances hash alike.
 */
package app.license;

public final class Free implements TrialStatus2 {
    public final boolean activated;

    public Free(boolean activated) {
        this.activated = activated;
    }

    public final boolean equals(Object other) {
        if (this != other) {

            if (other instanceof Free) {
                Free free = (Free) other;
                if (this.activated == free.activated) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public final int hashCode() {
        return this.activated ? 1231 : 1237;
    }

    public final String toString() {
        return "Free(activated=" + this.activated + ")";
    }
}
