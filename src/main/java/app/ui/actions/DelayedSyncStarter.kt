/*
 * Kicks off the update manager's check in its own scope and passes update events to
 * UpdateStateListener while the activity is STARTED.
 */
package app.ui.actions

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import app.update.manualUpdateCheck
import com.elrizo.tv.ui.main.MainActivity
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Starts the update check once, 10 seconds after startup, then collects its events.
internal suspend fun MainActivity.startDelayedSync() {
    delay(10_000)
    val playlistState = app.updateManager.value
    // The check is skipped when checking is already true.
    if (playlistState.checking.compareAndSet(false, true)) {
        playlistState.scope.launch { playlistState.manualUpdateCheck() }
    }
    repeatOnLifecycle(Lifecycle.State.STARTED) {
        playlistState.updateEvents.collect(UpdateStateListener(this@startDelayedSync, 0))
    }
}
