/*
 * Wraps one LicenseToken as the licensed case of AccessResult; equals, hashCode and toString all
 * rest on the token alone, so two instances holding equal tokens are equal.
 */
package app.license;

import kotlin.jvm.internal.Intrinsics;

/** Access through a licence token that is valid now. */
public final class ActiveLicense implements AccessResult {
    public final LicenseToken token;

    public ActiveLicense(LicenseToken token) {
        Intrinsics.checkNotNullParameter(token, "token");
        this.token = token;
    }

    @Override
    public final boolean isUnlocked() {
        // Goes through equals below, which is true only for another ActiveLicense with an equal
        // token.
        return !equals(Locked.INSTANCE);
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        return other instanceof ActiveLicense && Intrinsics.areEqual(this.token, ((ActiveLicense) other).token);
    }

    public final int hashCode() {
        return this.token.hashCode();
    }

    public final String toString() {
        return "Licensed(token=" + this.token + ")";
    }
}
