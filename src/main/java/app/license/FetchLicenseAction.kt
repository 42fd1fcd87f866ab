package app.license

import kotlinx.coroutines.sync.withLock

/** Checks the trial licence while holding the checker's lock. */
class FetchLicenseAction(private val service: TrialChecker, private val forceRefresh: Boolean) {
    private val lock = service.sync
    /**
     * The lock is held for the whole check, so checks sharing this service run one at a time.
     */
    suspend fun run(): TrialStatus = lock.withLock { service.checkTrialLicence(forceRefresh) }
}
