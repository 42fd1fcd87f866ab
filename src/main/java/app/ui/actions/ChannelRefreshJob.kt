package app.ui.actions

import com.elrizo.tv.ui.main.MainActivity
import app.epg.ChannelLookup
import app.epg.ChannelResult
import app.data.model.Channel
import app.data.model.Playlist
import util.ChannelKeys

/** Runs the channel lookup and hands its result to [continuation]. */
class ChannelRefreshJob(private val number: Int, private val channels: List<Channel>, private val searchPlaylist: Boolean, private val category: Category, private val continuation: suspend (ChannelResult) -> Unit,
    private val hiddenKeys: HashSet<String>, private val activity: MainActivity, private val playlist: Playlist) {

    suspend fun refreshChannels() {
        // True only when searchPlaylist is set and a category other than AllCategory.ALL is shown.
        val allowPlaylistLoad = searchPlaylist && category != AllCategory.ALL
        val loader = ChannelNumberLoader(activity, playlist)
        val hit = ChannelLookup.findChannelByNumber(number, channels, allowPlaylistLoad, { ChannelKeys.keyOf(it) in hiddenKeys }, loader::loadChannels)
        // The result goes to the continuation within this same suspend call.
        continuation(hit)
    }
}
