package app.ui.actions

import com.elrizo.tv.ui.main.MainActivity
import app.data.model.Channel
import app.data.model.Playlist

/** Loads up to 50 channels of the playlist that carry the given number. */
class ChannelNumberLoader(private val activity: MainActivity, private val playlist: Playlist) {
    /**
     * Returns at most 50 matches from this playlist only.
     */
    suspend fun loadChannels(number: Int): List<Channel> =
        activity.repository.channelDao.channelListByNumber(playlist.playlistId, number, 50)
}
