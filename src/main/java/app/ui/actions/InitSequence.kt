package app.ui.actions

import com.elrizo.tv.ui.main.MainActivity
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

suspend fun initSequence(activity: MainActivity) {
        delay(3_000L)
        activity.app.initialize()
        val trialChecker = activity.app.trialChecker
        if (!trialChecker.isExpired.value) {
            trialChecker.scope.launch { trialChecker.check() }
        }
        // The keep-alive loop starts after initialize; the trial check above runs alongside and is
        // not awaited.
        androidx.lifecycle.I_2.d(activity) { playbackKeepAlive(this, activity) }
    }
