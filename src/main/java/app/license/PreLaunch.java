/*
 * A singleton access result that counts as unlocked: isUnlocked compares against Locked.INSTANCE,
 * which a PreLaunch never equals because its equals accepts only PreLaunch instances.
 */
package app.license;

public final class PreLaunch implements AccessResult {
    public static final PreLaunch INSTANCE = new PreLaunch();

    @Override
    public final boolean isUnlocked() {
        return !equals(Locked.INSTANCE);
    }

    public final boolean equals(Object other) {
        if (this != other) {

            if (other instanceof PreLaunch) {
                return true;
            }
            return false;
        }
        return true;
    }

    public final int hashCode() {
        return -1064781254;
    }

    public final String toString() {
        return "PreLaunch";
    }
}
