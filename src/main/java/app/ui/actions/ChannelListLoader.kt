package app.ui.actions

import app.data.model.Channel
import app.data.model.Playlist
import com.elrizo.tv.ui.main.MainActivity

// Updates the channel in the playlist, then re-applies the current group selection.
internal suspend fun MainActivity.loadChannelList(playlist: Playlist, channel: Channel) {
    // Runs before the selection is re-applied, so the rebuilt group sees the stored change.
    repository.updateHiddenChannels(playlist.playlistId, listOf(channel), true)
    applyPendingSelection(ListRow(pendingChannelIndex))
}
