/*
 * After a 3-second delay, initializes the app and launches a startup license check unless the
 * trial checker's sync lock is held. It then runs playbackKeepAlive whenever the activity reaches
 * STARTED and cancels it below STARTED.
 */
package app.ui.actions

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import app.license.StartupLicenseCheck
import com.elrizo.tv.ui.main.MainActivity
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

suspend fun initSequence(activity: MainActivity) {
        delay(3_000L)
        activity.app.initialize()
        val trialChecker = activity.app.trialChecker
        if (!trialChecker.sync.isLocked) {
            trialChecker.scope.launch { StartupLicenseCheck(trialChecker)() }
        }
        activity.repeatOnLifecycle(Lifecycle.State.STARTED) { playbackKeepAlive(this, activity) }
    }
