/*
 * Re-runs the activity's full refresh on every token state emission, ignoring the emitted value.
 */
package app.ui.actions

import com.elrizo.tv.ui.main.MainActivity

suspend fun channelCollector(activity: MainActivity) {
        activity.app.accountService.tokenState.collect { _ ->
            activity.refreshAll()
        }
    }
