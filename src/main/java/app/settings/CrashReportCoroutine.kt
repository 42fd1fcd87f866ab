package app.settings

import android.view.View
import com.elrizo.tv.R
import com.elrizo.tv.ui.settings.SettingsActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.text.DateFormat
import java.util.Date

internal suspend fun CrashReportCoroutine(activity: SettingsActivity) {
        // Null from loadCrashReport hides the pending row and skips the report's time.
        activity.crashReport = withContext(Dispatchers.IO) { activity.loadCrashReport() }
        activity.binding.pendingRow.visibility = if (activity.crashReport != null) View.VISIBLE else View.GONE
        // Copy to a local so the null check smart-casts the mutable property.
        val report = activity.crashReport
        if (report != null) {
            // Read the timestamp from the "time=" field; fall back to "?" when it is missing.
            val timestamp = "time=(\\d+)".toRegex().find(report)?.groupValues?.get(1)?.toLongOrNull()
            // Date expects epoch milliseconds, so "time=1000" is one second after the epoch.
            val formatted = timestamp?.let { DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(Date(it)) }
            activity.binding.pendingExpiry.text = activity.getString(R.string.settings_pending_expires, formatted ?: "?")
        }
}
