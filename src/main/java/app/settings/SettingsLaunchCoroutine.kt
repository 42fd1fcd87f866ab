package app.settings

import androidx.lifecycle.I_2
import app.update.UpdateManager
import com.elrizo.tv.ui.settings.SettingsActivity

/**
 * Starts collection of update events through I_2.d for this activity.
 */
internal suspend fun SettingsLaunchCoroutine(repository: UpdateManager, activity: SettingsActivity) { I_2.d(activity) { SettingsUpdateCoroutine(repository, activity) } }
