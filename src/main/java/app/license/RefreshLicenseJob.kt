package app.license

/** Runs a non-forced licence refresh. */
class RefreshLicenseJob(private val manager: LicenseManager) {
    /**
     * The returned status is dropped; the manager's own throttling decides whether anything is
     * sent.
     */
    suspend fun run() { manager.refreshLicense(false) }
}
