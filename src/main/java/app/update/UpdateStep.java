package app.update;

/** Which step of the update pipeline failed. */
public enum UpdateStep {
    /**
     * Constants are ordered like the pipeline. Reordering them changes their ordinals.
     */
    CHECK,
    DOWNLOAD,
    CHECKSUM,
    INSTALL;
}
