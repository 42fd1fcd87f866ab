package app.license;

/**
 * Outcome of a trial check: not due, trial, pre-launch or failed.
 */
public enum TrialStatus {
    NOT_DUE,
    TRIAL,
    PRE_LAUNCH,
    FAILED
}
