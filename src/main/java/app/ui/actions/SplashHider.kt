/*
 * Hides the splash view eight seconds after the call, unless the coroutine is cancelled first.
 */
package app.ui.actions

import android.view.View
import com.elrizo.tv.ui.main.MainActivity
import kotlinx.coroutines.delay

suspend fun hideSplash(activity: MainActivity) {
    delay(8000L)
    activity.binding.splash.visibility = View.GONE
}
