package app.epg

import app.data.model.Playlist

/**
 * Removes every playlist except the first one in the list.
 */
object ExtraPlaylistsRemover {
    suspend fun removeAllButFirst(repository: PlaylistRepository, playlists: List<Playlist>) {
        // drop(1) skips the first playlist; an empty or one-item list removes nothing.
        playlists.drop(1).forEach { repository.clearPlaylistData(it.playlistId) }
    }
}
