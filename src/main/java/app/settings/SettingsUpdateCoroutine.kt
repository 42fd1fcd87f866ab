package app.settings

import app.ui.actions.UpdateStateListener
import app.update.UpdateManager
import com.elrizo.tv.ui.settings.SettingsActivity

/**
 * collect suspends until the flow completes or this coroutine is cancelled.
 */
internal suspend fun SettingsUpdateCoroutine(repository: UpdateManager, activity: SettingsActivity) { repository.updateEvents.collect(UpdateStateListener(activity, 1)) }
