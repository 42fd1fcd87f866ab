/*
 * Runs a loop while the activity is at least STARTED that stamps the current time into clock,
 * shows it as an abbreviated weekday, date and time, then redraws the guide.
 */
package app.ui.actions

import android.text.format.DateUtils
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.elrizo.tv.ui.main.MainActivity
import kotlinx.coroutines.delay

// Updates the top clock and the guide every 30 seconds.
internal suspend fun MainActivity.startClockTicker() {
    repeatOnLifecycle(Lifecycle.State.STARTED) {
        while (true) {
            val now = System.currentTimeMillis()
            clock.startTime = now
            // The initial time and window shift follow the clock only while clock.enabled is set,
            // but startTime is updated on every pass.
            if (clock.enabled) {
                clock.initialTime = now
                clock.shiftWindow(now)
            }
            binding.clockText.text = DateUtils.formatDateTime(
                this@startClockTicker,
                now,
                DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_SHOW_WEEKDAY or DateUtils.FORMAT_SHOW_DATE or
                    DateUtils.FORMAT_ABBREV_WEEKDAY or DateUtils.FORMAT_ABBREV_MONTH
            )
            refreshGuide()
            delay(30_000)
        }
    }
}
