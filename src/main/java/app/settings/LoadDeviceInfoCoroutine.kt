/*
 * Shows the first playlist's name in the settings device info, or a no-playlist message when the
 * repository has none.
 */
package app.settings

import com.elrizo.tv.ElriZoApp
import com.elrizo.tv.R
import com.elrizo.tv.ui.settings.SettingsActivity
import kotlinx.coroutines.flow.first

internal suspend fun LoadDeviceInfoCoroutine(activity: SettingsActivity) {
        val repository = (activity.application as ElriZoApp).repository
        // first() takes only the current emission and stops collecting, so later playlist changes
        // do not update this text.
        val playlists = repository.observePlaylistsWithChannels().first()
        val first = playlists.firstOrNull()
        activity.binding.playlistInfo.text = if (first != null) activity.getString(R.string.settings_device_playlist, first.name) else activity.getString(R.string.settings_device_no_playlist)
}
