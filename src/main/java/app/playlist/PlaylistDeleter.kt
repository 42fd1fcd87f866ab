package app.playlist

import app.data.model.Playlist
import com.elrizo.tv.ElriZoApp
import com.elrizo.tv.ui.playlist.AddPlaylistActivity

/**
 * Removes this playlist's stored data, then closes the form.
 */
suspend fun AddPlaylistActivity.deletePlaylist(playlist: Playlist) {
    // The form closes only after the stored data has been cleared.
    val app = application as ElriZoApp
    app.repository.clearPlaylistData(playlist.playlistId)
    finish()
}
