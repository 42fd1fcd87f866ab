package app.ui.actions

import com.elrizo.tv.ui.main.MainActivity
import app.data.model.Playlist

/**
 * Looks up whether the group has a saved channel order and then shows the
 * group's context menu.
 */
internal suspend fun ChannelOrderCheck(
    activity: MainActivity,
    playlist: Playlist,
    category: Category,
    onDone: (() -> Unit)?,
) {
    // The cast throws unless the category is a GroupCategory. The lookup runs even when the menu
    // is then skipped.
    val hasCustomOrder = activity.repository.hasChannelOrder(playlist.playlistId, (category as GroupCategory).name)
    // Skipped while a menu is already showing or the channel list is in a mode.
    if (!activity.contextMenu.isVisible && activity.channelData.mode == null) {
        activity.showContextMenu(category, false, hasCustomOrder, onDone)
    }
}
