/*
 * Suspends while collecting update events into an UpdateStateListener; SettingsLaunchCoroutine
 * restarts it each time the activity reaches STARTED.
 */
package app.settings

import app.ui.actions.UpdateStateListener
import app.update.UpdateManager
import com.elrizo.tv.ui.settings.SettingsActivity

internal suspend fun SettingsUpdateCoroutine(updateManager: UpdateManager, activity: SettingsActivity) { updateManager.updateEvents.collect(UpdateStateListener(activity, 1)) }
