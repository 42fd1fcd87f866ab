/*
 * Reports a token that failed a check and names the TokenFailureKind. LicenseStore.refreshToken
 * answers this result by clearing the stored licence.
 */
package app.license;

public final class InvalidResult implements TokenResult {

    public final TokenFailureKind failure;

    public InvalidResult(TokenFailureKind tokenFailureKind) {
        this.failure = tokenFailureKind;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof InvalidResult)) {
            return false;
        }
        InvalidResult invalidResult = (InvalidResult) obj;
        // Enum constants are singletons, so comparing by identity is enough.
        return this.failure == invalidResult.failure;
    }

    @Override
    public final int hashCode() {
        return this.failure.hashCode();
    }

    @Override
    public final String toString() {
        return "Invalid(failure=" + this.failure + ")";
    }
}
