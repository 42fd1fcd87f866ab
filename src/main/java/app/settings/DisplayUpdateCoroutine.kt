/*
 * Fetches update information on the IO dispatcher, then shows it in the settings info panel once
 * the fetch returns.
 */
package app.settings

import com.elrizo.tv.ui.settings.SettingsActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun DisplayUpdateCoroutine(activity: SettingsActivity) {
        val info = withContext(Dispatchers.IO) { activity.fetchUpdateInfo() }
        activity.showInfoPanel(activity.binding.infoPanel, info)
}
