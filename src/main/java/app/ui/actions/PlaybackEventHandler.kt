package app.ui.actions

import app.data.model.Channel
import app.epg.ChannelResult
import app.epg.InListCondition
import app.epg.InPlaylistCondition
import app.epg.NotFound
import com.elrizo.tv.ui.main.MainActivity
import util.channelKeyOf

suspend fun handlePlaybackEvent(
    activity: MainActivity,
    current: ChannelResult,
    favorites: List<Channel>,
    category: Category,
    messageRes: Int
) {
    when (current) {
        is InListCondition -> {
            activity.channelPanel?.hideOverlay()
            val event = activity.playback
            // current.index must be a valid position in favorites, or this throws.
            val currentChannel = favorites[current.index]

            if (event.isCurrentChannel(currentChannel)) {
                activity.applyPanelMode(OverlayState.INFO)
            } else if (favorites === activity.playback.channels) {
                activity.playback.setChannels(current.index, favorites)
            } else {
                activity.playList(category, favorites, current.index)
            }
        }
        is InPlaylistCondition -> {
            val itemList = activity.loadChannels(AllCategory.ALL)

            // Find the channel in the full list by its key
            val targetIndex = itemList.indexOfFirst { it.channelKeyOf() == current.channel.channelKeyOf() }

            // indexOfFirst gives -1 when no channel has the key; that shows the same message as
            // NotFound.
            if (targetIndex >= 0) {
                activity.channelPanel?.hideOverlay()
                val event = activity.playback

                if (event.isCurrentChannel(current.channel)) {
                    // Same channel: only the category and list are switched before the info panel
                    // opens.
                    activity.playingGroup = AllCategory.ALL
                    event.updateChannelList(itemList)
                    activity.applyPanelMode(OverlayState.INFO)
                } else {
                    activity.playList(AllCategory.ALL, itemList, targetIndex)
                }
            } else {
                activity.showNotFound(messageRes)
            }
        }
        NotFound -> {
            activity.showNotFound(messageRes)
        }
    }
}
