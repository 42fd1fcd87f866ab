package app.update

/**
 * Runs an update check that respects the check interval and the failure back-off.
 */
suspend fun UpdateManager.manualUpdateCheck() {
    // Returns at once while another check or download holds the mutex.
    performCheck(force = false)
}
