package app.playlist

import app.data.model.PlaylistType
import com.elrizo.tv.ElriZoApp
import com.elrizo.tv.ui.playlist.AddPlaylistActivity
import android.view.View

/**
 * If a playlist is stored, pre-fill the form fields with it and show
 * the edit-only views. Otherwise leave the form blank.
 */
suspend fun AddPlaylistActivity.loadPlaylist() {
    val app = application as ElriZoApp
    // Without a stored playlist this returns here, leaving the form blank and the edit-only views
    // hidden.
    val playlist = app.repository.getFirstPlaylist() ?: return

    // Remember which playlist is being edited.
    editingPlaylist = playlist
    updateSourceType(
        when (playlist.type) {
            PlaylistType.XTREAM -> PlaylistType.XTREAM
            // Every other source type is edited as a plain M3U.
            else -> PlaylistType.M3U
        }
    )
    binding.nameInput.setText(playlist.name)
    binding.urlInput.setText(playlist.url)
    // Null credentials and EPG address show as empty fields, never as "null".
    binding.usernameInput.setText(playlist.username ?: "")
    binding.passwordInput.setText(playlist.password ?: "")
    val epgUrl = playlist.epgUrl ?: ""
    originalEpgUrl = epgUrl
    binding.epgInput.setText(epgUrl)
    binding.actionButton.visibility = View.VISIBLE
    binding.actionLabel.visibility = View.VISIBLE
}
