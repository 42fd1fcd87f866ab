/*
 * Acts on a channel lookup result. A hit in the given list plays from that list. A hit found only
 * in the full playlist reloads the all-category list and plays from it. A miss shows a not-found
 * message for the requested number. Whenever a target is found, the panel overlay is hidden first,
 * and a channel that is already playing only switches the overlay to info mode.
 */
package app.ui.actions

import app.data.model.Channel
import app.epg.ChannelResult
import app.epg.InList
import app.epg.InPlaylist
import app.epg.NotFound
import com.elrizo.tv.ui.main.MainActivity
import util.channelKeyOf

suspend fun handlePlaybackEvent(
    activity: MainActivity,
    result: ChannelResult,
    channels: List<Channel>,
    category: Category,
    number: Int
) {
    when (result) {
        is InList -> {
            activity.channelPanel?.hideOverlay()
            val playback = activity.playback
            // result.index must be a valid position in channels, or this throws.
            val currentChannel = channels[result.index]

            if (playback.isCurrentChannel(currentChannel)) {
                activity.applyPanelMode(OverlayState.INFO)
            } else if (channels === activity.playback.channels) {
                activity.playback.setChannels(result.index, channels)
            } else {
                activity.playList(category, channels, result.index)
            }
        }
        is InPlaylist -> {
            val itemList = activity.loadChannels(AllCategory.ALL)

            // Find the channel in the full list by its key
            val targetIndex = itemList.indexOfFirst { it.channelKeyOf() == result.channel.channelKeyOf() }

            // indexOfFirst gives -1 when no key matches, so that case falls through to the
            // not-found message.
            if (targetIndex >= 0) {
                activity.channelPanel?.hideOverlay()
                val playback = activity.playback

                if (playback.isCurrentChannel(result.channel)) {
                    activity.playingGroup = AllCategory.ALL
                    playback.updateChannelList(itemList)
                    activity.applyPanelMode(OverlayState.INFO)
                } else {
                    activity.playList(AllCategory.ALL, itemList, targetIndex)
                }
            } else {
                activity.showNotFound(number)
            }
        }
        NotFound -> {
            activity.showNotFound(number)
        }
    }
}
