package app.settings

import android.view.View
import com.elrizo.tv.R
import com.elrizo.tv.ui.settings.SettingsActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.text.DateFormat
import java.util.Date

internal suspend fun ExpiryDateCoroutine(activity: SettingsActivity) {
        // Null from loadPendingText hides the pending row and skips the expiry text.
        activity.pendingText = withContext(Dispatchers.IO) { activity.loadPendingText() }
        activity.binding.pendingRow.visibility = if (activity.pendingText != null) View.VISIBLE else View.GONE
        // Copy to a local so the null check smart-casts the mutable property.
        val pending = activity.pendingText
        if (pending != null) {
            // Read the timestamp from the "time=" field; fall back to "?" when it is missing.
            val timestamp = "time=(\\d+)".toRegex().find(pending)?.groupValues?.get(1)?.toLongOrNull()
            // Date expects epoch milliseconds, so "time=1000" is one second after the epoch.
            val formatted = timestamp?.let { DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(Date(it)) }
            activity.binding.pendingExpiry.text = activity.getString(R.string.settings_pending_expires, formatted ?: "?")
        }
}
