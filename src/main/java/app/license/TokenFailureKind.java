/*
 * Reasons a licence token can be rejected; InvalidResult carries one of them.
 */
package app.license;

public enum TokenFailureKind {
    MALFORMED,
    ALGORITHM,
    KEY_ID,
    SIGNATURE,
    ISSUER,
    TYPE,
    DEVICE,
    EXPIRED
}
