package app.settings

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import app.update.UpdateManager
import com.elrizo.tv.ui.settings.SettingsActivity

/**
 * Starts collection of update events through repeatOnLifecycle for this activity.
 */
internal suspend fun SettingsLaunchCoroutine(updateManager: UpdateManager, activity: SettingsActivity) { activity.repeatOnLifecycle(Lifecycle.State.STARTED) { SettingsUpdateCoroutine(updateManager, activity) } }
