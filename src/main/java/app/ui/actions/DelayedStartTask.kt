/*
 * Waits 15 seconds, then launches one license refresh job on the downloader's scope, unless its
 * refreshing flag is already set.
 */
package app.ui.actions

import app.license.RefreshLicenseJob
import com.elrizo.tv.ui.main.MainActivity
import kotlinx.coroutines.launch

suspend fun delayedStartTask(activity: MainActivity) {
        kotlinx.coroutines.delay(15_000L)
        val downloader = activity.app.downloader
        // Starts only once
        if (downloader.refreshing.compareAndSet(false, true)) {
            downloader.scope.launch { RefreshLicenseJob(downloader).run() }
        }
    }
