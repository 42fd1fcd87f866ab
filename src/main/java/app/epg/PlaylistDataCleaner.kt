package app.epg

/**
 * Removes all data belonging to a playlist, then the playlist itself.
 */
object PlaylistDataCleaner {
    suspend fun clearPlaylistData(database: PlaylistRepository, playlistId: Long) {
        database.channelDao.removeByPlaylist(playlistId)
        database.hiddenDao.removeByPlaylist(playlistId)
        database.favoriteDao.removeByPlaylist(playlistId)
        database.orderDao.removeByPlaylist(playlistId)
        // The playlist row goes last, after every table keyed by its id is cleared.
        database.playlistDao.removeById(playlistId)
    }
}
