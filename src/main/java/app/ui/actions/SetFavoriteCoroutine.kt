package app.ui.actions

import app.channels.ChannelKeys
import app.data.model.Channel
import app.data.model.Favorite
import app.data.model.Playlist
import app.database.FavoriteDeleteCall
import app.database.FavoriteEntityCall
import com.bumptech.glide.d_2
import com.elrizo.tv.ui.main.MainActivity
import m1.s_2

class SetFavoriteCoroutine(private val activity: MainActivity, private val channel: Playlist, private val entry: Channel, private val favorite: Boolean) {
    suspend fun invokeSuspend() {
        val repo = activity.getRepository()
        val playlistId = channel.playlistId
        val dao = repo.favoriteDao
        // Adding stamps the entry with the current time. Removal matches playlist id, group title
        // and favorite key.
        if (favorite) {
            d_2.p(dao.db as s_2, FavoriteEntityCall(dao, 3, Favorite(playlistId, entry.groupTitle, ChannelKeys.favoriteKey(entry), System.currentTimeMillis())))
        } else {
            d_2.p(dao.db as s_2, FavoriteDeleteCall(dao, playlistId, entry.groupTitle, ChannelKeys.favoriteKey(entry)))
        }
        // The row index is re-applied only while the favorites section is shown.
        if (activity.currentGroup == ReadyEvent.FAVORITES) {
            activity.applyPendingSelection(ListRow(activity.pendingChannelIndex))
        }
    }
}
