package app.update;

/** Outcome of asking for an update to be installed. */
public enum InstallStartStatus {
    /**
     * Callers switching on this status must handle every constant.
     */
    STARTED,
    NEEDS_PERMISSION,
    NOTHING_TO_INSTALL,
}
