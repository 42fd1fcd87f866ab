package app.database

import app.data.model.ChannelOrder

/** Saved channel positions; ChannelOrderDao implements them. */
interface ChannelOrderQueries {
    /** The saved positions of every group of the playlist. */
    suspend fun getOrders(playlistId: Long): List<ChannelOrder>

    suspend fun saveOrders(orders: List<ChannelOrder>)

    /** Drops the saved positions of one group. */
    suspend fun removeGroup(playlistId: Long, groupTitle: String)

    suspend fun removeByPlaylist(playlistId: Long)
}
