package app.ui.actions

import app.data.model.Channel
import app.data.model.Playlist
import com.elrizo.tv.ui.main.MainActivity

// Stores the channel as hidden in the playlist, then re-applies the current group selection.
internal suspend fun MainActivity.saveHiddenChannel(playlist: Playlist, channel: Channel) {
    // Runs before the selection is re-applied, so the rebuilt group sees the stored change.
    repository.updateHiddenChannels(playlist.playlistId, listOf(channel), true)
    applyPendingSelection(ListRow(pendingChannelIndex))
}
