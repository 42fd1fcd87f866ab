package util;

import app.license.InvalidResult;
import app.license.LicenseToken;
import app.license.TokenFailureKind;
import app.license.TokenResult;
import app.license.ValidResult;

/** Checks a stored licence token against the time now. */
public final class LicenseValidator {

    private LicenseValidator() {
    }

    /**
     * Null when there is no token; an InvalidResult (EXPIRED) once nowSeconds reaches the token's
     * expiry; otherwise a ValidResult. Both times are in seconds.
     */
    public static TokenResult validate(LicenseToken license, long nowSeconds) {
        if (license == null) {
            return null;
        }
        if (nowSeconds >= license.expiresAt) {
            return new InvalidResult(TokenFailureKind.EXPIRED);
        }
        return new ValidResult(license);
    }
}
