/*
 * Adds or removes one channel's favorite row for the playlist, keyed by group title and
 * ChannelKeys.keyName. Afterwards, if the favorites category is current, the pending channel index
 * is re-applied.
 */
package app.ui.actions

import app.data.model.Channel
import app.data.model.Favorite
import app.data.model.Playlist
import com.elrizo.tv.ui.main.MainActivity
import util.ChannelKeys

class SetFavoriteCoroutine(private val activity: MainActivity, private val playlist: Playlist, private val entry: Channel, private val favorite: Boolean) {
    suspend fun invokeSuspend() {
        val repo = activity.repository
        val playlistId = playlist.playlistId
        val dao = repo.favoriteDao
        if (favorite) {
            // A new favorite is stamped with the current time.
            dao.insert(Favorite(playlistId, entry.groupTitle, ChannelKeys.keyName(entry), System.currentTimeMillis()))
        } else {
            // Removal needs no timestamp, because the row is identified by playlist id, group
            // title and key name.
            dao.delete(playlistId, entry.groupTitle, ChannelKeys.keyName(entry))
        }
        if (activity.currentGroup == FavoritesCategory.FAVORITES) {
            activity.applyPendingSelection(ListRow(activity.pendingChannelIndex))
        }
    }
}
