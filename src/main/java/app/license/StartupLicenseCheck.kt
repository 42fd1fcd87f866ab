package app.license

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Fetches the trial licence on the IO dispatcher without forcing a refresh.
 */
class StartupLicenseCheck(private val service: TrialChecker) {
    suspend operator fun invoke() {
        // Runs the check on the IO dispatcher; the resulting TrialStatus is dropped.
        withContext(Dispatchers.IO) { FetchLicenseAction(service, forceRefresh = false).run() }
    }
}
