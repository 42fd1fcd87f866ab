package app.license;

/** Whether the app may be used now: Locked denies, every other state grants. */
public interface AccessResult {
    boolean isUnlocked();
}
