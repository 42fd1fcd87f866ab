/*
 * Plays a channel inside its group list, found by ChannelKeys key. When the group lacks it, a
 * one-channel list with no category is played.
 */
package app.ui.actions

import app.data.model.Channel
import util.ChannelKeys
import com.elrizo.tv.ui.main.MainActivity

suspend fun findChannelIndexTask(target: Channel, activity: MainActivity) {
        val category = GroupCategory(target.groupTitle)
        val channels = activity.loadChannels(category)
        val index =
                channels.indexOfFirst { ChannelKeys.keyOf(it) == ChannelKeys.keyOf(target) }
        if (index >= 0) {
            activity.playList(category, channels, index)
        } else {
            activity.playList(null, listOf(target), 0)
        }
    }
