/*
 * Replaces a group's saved channel list inside one transaction, then shows a short toast and asks
 * the activity to select the entry with channelKey.
 */
package app.ui.actions

import android.widget.Toast
import app.data.model.Channel
import app.data.model.Playlist
import app.epg.ChannelListSaver
import com.elrizo.tv.R
import com.elrizo.tv.ui.main.MainActivity

class ShowToastAndReloadCoroutine(private val activity: MainActivity, private val playlist: Playlist, private val group: GroupCategory, private val channels: List<Channel>, private val channelKey: String) {
    suspend fun invokeSuspend() {
        val repo = activity.repository
        val playlistId = playlist.playlistId
        val groupName = group.name
        repo.transactionRunner.runInTransaction { ChannelListSaver.saveChannels(repo, channels, playlistId, groupName) }
        // The toast appears only after the transaction call returns, so if saving throws, neither
        // the toast nor the re-selection happens.
        Toast.makeText(activity, R.string.updated, Toast.LENGTH_SHORT).show()
        // The entry is re-selected by its key after the list was replaced.
        activity.applyPendingSelection(PlaybackRequest(channelKey))
    }
}
