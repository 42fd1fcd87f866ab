package app.ui.actions

import app.data.model.Playlist
import util.ChannelKeys
import com.elrizo.tv.ui.main.MainActivity

suspend fun playItemTask(
            activity: MainActivity,
            playlist: Playlist,
            channelKey: String,
            channelId: Long?
    ) {
        // Looks up channels for the single channelKey within this playlist.
        val channels = activity.repository.getChannelsByKeys(playlist.playlistId, listOf(channelKey))
        // Does nothing when no channel matches.
        val channel = channels.firstOrNull() ?: return
        // The category comes from the found channel's group title, not from channelKey.
        val category = GroupCategory(channel.groupTitle)
        // Without a channelId focus moves by index only; otherwise the list is passed too.
        activity.applySelection(
                category, SelectionOrigin, ChannelKeys.keyOf(channel), includeSearch = true) {
                        list,
                        index ->
                    if (channelId == null) activity.focusChannel(index) else activity.focusChannel(list, index)
                }
    }
