/*
 * A suspending entry point that only asks the activity to update its overlay.
 */
package app.ui.actions

import com.elrizo.tv.ui.main.MainActivity

suspend fun initTask(activity: MainActivity) {
        activity.updateOverlay()
    }
