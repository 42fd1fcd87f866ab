/*
 * Resets the stored order of one group inside a transaction, then refreshes whatever shows that
 * group. If it is the current group, only the selection is re-applied; if it is instead the
 * playing group, its channels are reloaded into playback.
 */
package app.ui.actions

import app.data.model.Playlist
import app.epg.GroupOrderResetter
import com.elrizo.tv.ui.main.MainActivity

class LoadChannelsCoroutine(private val activity: MainActivity, private val playlist: Playlist, private val group: GroupCategory) {
    suspend fun invokeSuspend() {
        val repo = activity.repository
        val playlistId = playlist.playlistId
        val groupName = group.name
        repo.transactionRunner.runInTransaction { GroupOrderResetter.resetGroupOrder(repo, playlistId, groupName) }
        // Returning here means a group that is both current and playing never reaches the playback
        // reload.
        if (group == activity.currentGroup) {
            activity.applyPendingSelection(activity.getCurrentSelection())
            return
        }
        if (group == activity.playingGroup) {
            val playback = activity.playback
            val channels = activity.loadChannels(group)
            playback.updateChannelList(channels)
        }
    }
}
