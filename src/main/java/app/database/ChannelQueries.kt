package app.database

import app.data.model.Channel

/** Channel queries the repository and the screens run; ChannelDao implements them. */
interface ChannelQueries {
    suspend fun getChannels(playlistId: Long): List<Channel>

    suspend fun getChannelsByGroup(playlistId: Long, groupTitle: String): List<Channel>

    suspend fun getGroupTitles(playlistId: Long): List<String>

    suspend fun searchChannelsPartial(playlistId: Long, name: String, limit: Int): List<Channel>

    suspend fun getChannelsByKeys(playlistId: Long, keys: List<String>): List<Channel>

    suspend fun getChannelsByTvgIds(playlistId: Long, tvgIds: List<String>): List<Channel>

    suspend fun channelListByNumber(playlistId: Long, number: Int, limit: Int): List<Channel>

    suspend fun getDistinctTvgIdsOnce(): List<String>

    /** Replaces the channels of the playlist with the batches, in one transaction. */
    suspend fun insertBatches(playlistId: Long, batches: Sequence<List<Channel>>)

    /** Puts the channels of one group back in playlist order. */
    suspend fun resetGroupOrder(playlistId: Long, groupTitle: String)

    suspend fun updateOrder(userOrder: Int, id: Long)

    suspend fun removeByPlaylist(playlistId: Long)
}
