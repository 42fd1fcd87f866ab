/*
 * Refreshes the activity overlay immediately, then once per second until the coroutine is
 * cancelled.
 */
package app.ui.actions

import com.elrizo.tv.ui.main.MainActivity
import kotlinx.coroutines.delay

suspend fun pollPlayback(activity: MainActivity) {
    activity.updateOverlay()
    while (true) {
        delay(1000L)
        activity.updateOverlay()
    }
}
