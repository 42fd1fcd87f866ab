/*
 * Resolves a channel number first to its index in the current playlist, then, if allowed, to the
 * first non-excluded channel loaded for that number, otherwise NotFound.
 */
package app.epg

import app.data.model.Channel

object ChannelLookup {
    suspend fun findChannelByNumber(
        number: Int,
        currentPlaylist: List<Channel>,
        allowSavedPlaylistLoad: Boolean,
        isExcluded: (Channel) -> Boolean,
        loadAllPlaylistChannels: suspend (Int) -> List<Channel>,
    ): ChannelResult {
        // Numbers of zero or below return NotFound before any search or load.
        if (number <= 0) return NotFound
        val idx = currentPlaylist.indexOfFirst { it.number == number }
        if (idx >= 0) return InList(idx)

        if (!allowSavedPlaylistLoad) return NotFound

        val channels = loadAllPlaylistChannels(number)
        // First loaded channel that the filter does not exclude.
        val matched = channels.find { !isExcluded(it) }
        return if (matched != null) InPlaylist(matched) else NotFound
    }
}
