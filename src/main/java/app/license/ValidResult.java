/*
 * The TokenResult variant that LicenseStore treats as success: it stores the token's raw text and
 * publishes the token.
 */
package app.license;

import kotlin.jvm.internal.Intrinsics;

public final class ValidResult implements TokenResult {

    public final LicenseToken token;

    public ValidResult(LicenseToken licenseToken) {
        this.token = licenseToken;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Two results are equal when their tokens are equal under LicenseToken.equals, so tokens
        // with the same raw text and claims match.
        if (!(obj instanceof ValidResult) || !Intrinsics.areEqual(this.token, ((ValidResult) obj).token)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.token.hashCode();
    }

    @Override
    public final String toString() {
        return "Valid(token=" + this.token + ")";
    }
}
