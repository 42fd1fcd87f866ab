package app.update

/**
 * Runs an update check that ignores the check interval and the failure back-off.
 */
suspend fun UpdateManager.forcedUpdateCheck() {
    // A failed check reports an error instead of the cached manifest.
    performCheck(force = true)
}
