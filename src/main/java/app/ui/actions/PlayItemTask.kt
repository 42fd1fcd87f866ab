package app.ui.actions

import app.data.model.Playlist
import util.ChannelKeys
import com.elrizo.tv.ui.main.MainActivity

suspend fun playItemTask(
            activity: MainActivity,
            source: Playlist,
            categoryId: String,
            channelId: Long?
    ) {
        // Looks up channels for the single categoryId within this playlist.
        val channels = activity.repository.getChannelsByKeys(source.playlistId, listOf(categoryId))
        // Does nothing when no channel matches.
        val channel = channels.firstOrNull() ?: return
        // The category comes from the found channel's group title, not from categoryId.
        val category = GroupCategory(channel.groupTitle)
        // Without a channelId focus moves by index only; otherwise the list is passed too.
        activity.applySelection(
                category, SelectionOrigin, ChannelKeys.keyOf(channel), includeSearch = true) {
                        list,
                        index ->
                    if (channelId == null) activity.focusChannel(index) else activity.focusChannel(list, index)
                }
    }
