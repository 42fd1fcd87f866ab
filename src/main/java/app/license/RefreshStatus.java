/*
 * Outcomes of a licence refresh: not due, refreshed, cleared or failed.
 */
package app.license;

public enum RefreshStatus {
    NOT_DUE,
    REFRESHED,
    CLEARED,
    FAILED
}
