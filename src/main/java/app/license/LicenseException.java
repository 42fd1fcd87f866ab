/*
 * A checked exception that wraps a licence failure together with its underlying cause.
 */
package app.license;

public final class LicenseException extends Exception {
    public LicenseException(String message, Throwable cause) {
        super(message, cause);
    }
}
