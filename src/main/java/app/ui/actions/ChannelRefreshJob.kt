package app.ui.actions

import com.elrizo.tv.ui.main.MainActivity
import app.epg.ChannelLookup
import app.epg.ChannelResult
import app.data.model.Channel
import app.data.model.Playlist
import util.ChannelKeys

/** Runs the channel lookup and hands its result to [continuation]. */
class ChannelRefreshJob(private val mode: Int, private val systemManager: List<Channel>, private val window: Boolean, private val instance: Category, private val continuation: suspend (ChannelResult) -> Unit,
    private val seenKeys: HashSet<String>, private val activity: MainActivity, private val playlist: Playlist) {

    suspend fun refreshChannels() {
        // True only when window is set and a category other than AllCategory.ALL is shown.
        val setting = window && instance != AllCategory.ALL
        val loader = ChannelNumberLoader(activity, playlist)
        val hit = ChannelLookup.findChannelByNumber(mode, systemManager, setting, { ChannelKeys.keyOf(it) in seenKeys }, loader::loadChannels)
        // The result goes to the continuation within this same suspend call.
        continuation(hit)
    }
}
