/*
 * Loops until its coroutine is cancelled. It first launches channelCollector on the given scope.
 * Then, once a minute, while access is invalid it cancels pending playback, clears the resume
 * position, releases the player and opens the premium screen, repeating this on every tick until
 * access returns.
 */
package app.ui.actions

import app.license.StartupLicenseCheck
import com.elrizo.tv.ui.main.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

suspend fun playbackKeepAlive(scope: CoroutineScope, activity: MainActivity) {
        // Collect account state in parallel
        scope.launch { channelCollector(activity) }
        // Check access every 60 s; re-run the trial check on every 60th tick
        kotlinx.coroutines.delay(60_000L)
        var tick = 0
        while (true) {
            if (!activity.app.hasValidAccess()) {
                activity.playback.cancelPending()
                activity.playback.resumePositionMs = null
                activity.playback.releasePlayer()
                activity.openPremiumOnTrialEnd()
            }
            // The pre-increment puts the first trial check at tick 60. With the initial 60-second
            // delay, tick n falls at 60n seconds, so tick 60 is about one hour after start.
            if (++tick % 60 == 0) {
                val trialChecker = activity.app.trialChecker
                if (!trialChecker.sync.isLocked) {
                    trialChecker.scope.launch { StartupLicenseCheck(trialChecker)() }
                }
            }
            kotlinx.coroutines.delay(60_000L)
        }
    }
