package app.epg

/**
 * Applies a name update for a playlist to the channel order table and the channels.
 */
object PlaylistNameUpdater {
    suspend fun updateName(repository: PlaylistRepository, id: Long, name: String) {
        // Order rows are renamed before channel rows, both matched by playlist id.
        repository.orderDao.updateName(id, name)
        repository.channelDao.updateName(id, name)
    }
}
