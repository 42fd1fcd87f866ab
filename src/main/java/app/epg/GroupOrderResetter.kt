package app.epg

/**
 * Puts the channels of one group back in playlist order, dropping the group's saved positions.
 */
object GroupOrderResetter {
    suspend fun resetGroupOrder(repository: PlaylistRepository, playlistId: Long, groupTitle: String) {
        // Order rows are removed before channel rows are reset, both matched by playlist id.
        repository.orderDao.removeGroup(playlistId, groupTitle)
        repository.channelDao.resetGroupOrder(playlistId, groupTitle)
    }
}
