/*
 * Saves a visibility change for a list of channels, with the storage chosen by the mode's ordinal.
 * Ordinal 0 inserts or deletes Favorite rows, ordinal 1 updates hidden channels, and ordinal 2
 * does nothing. Any other ordinal throws NoWhenBranchMatchedException.
 */
package app.ui.actions

import app.data.model.Channel
import app.data.model.Favorite
import app.data.model.Playlist
import app.guide.adapter.ChannelListMode
import com.elrizo.tv.ui.main.MainActivity
import util.ChannelKeys

class SaveChannelsCoroutine(private val mode: ChannelListMode, private val activity: MainActivity, private val playlist: Playlist, private val list: List<Channel>, private val visible: Boolean) {
    suspend fun invokeSuspend() {
        when (mode.ordinal) {
            0 -> {
                val repo = activity.repository
                val playlistId = playlist.playlistId
                val dao = repo.favoriteDao
                val now = System.currentTimeMillis()
                // Consecutive timestamps keep the order of the list.
                var offset = 0L
                val favorites = list.map {
                    val index = offset
                    offset = index + 1
                    // With now = 1000 and three channels, the timestamps are 1000, 1001 and 1002.
                    Favorite(playlistId, it.groupTitle, ChannelKeys.keyName(it), index + now)
                }
                if (visible) {
                    dao.insertAll(favorites)
                } else {
                    dao.deleteAll(favorites)
                }
            }
            1 -> {
                val repo = activity.repository
                val playlistId = playlist.playlistId
                // Hidden is the inverse of visible, so visible = true passes false here.
                repo.updateHiddenChannels(playlistId, list, !visible)
            }
            2 -> {}
            else -> throw NoWhenBranchMatchedException()
        }
    }
}
