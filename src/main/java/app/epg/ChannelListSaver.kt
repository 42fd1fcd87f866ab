/*
 * Replaces the saved order of one playlist group: its old order rows are removed, new ones are
 * saved, and each channel record then gets the same position.
 */
package app.epg

import app.data.model.Channel
import app.data.model.ChannelOrder
import util.ChannelKeys

/**
 * Saves the order of a channel list to the database.
 */
object ChannelListSaver {
    suspend fun saveChannels(
        repository: PlaylistRepository,
        channels: List<Channel>,
        playlistId: Long,
        groupTitle: String
    ) {
        repository.orderDao.removeGroup(playlistId, groupTitle)
        // Positions run from -channels.size up to -1
        val orders = channels.mapIndexed { index, channel ->
            ChannelOrder(playlistId, groupTitle, ChannelKeys.keyName(channel), index - channels.size)
        }
        repository.orderDao.saveOrders(orders)
        repository.channelDao.resetGroupOrder(playlistId, groupTitle)
        // With three channels, the first gets -3 and the last -1, matching the saved rows.
        channels.forEachIndexed { index, channel ->
            repository.channelDao.updateOrder(index - channels.size, channel.id)
        }
    }
}
