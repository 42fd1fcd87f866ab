package app.epg

/**
 * Removes all data belonging to a playlist, then the playlist itself.
 */
object PlaylistDataCleaner {
    suspend fun clearPlaylistData(repository: PlaylistRepository, playlistId: Long) {
        repository.channelDao.removeByPlaylist(playlistId)
        repository.hiddenDao.removeByPlaylist(playlistId)
        repository.favoriteDao.removeByPlaylist(playlistId)
        repository.orderDao.removeByPlaylist(playlistId)
        // The playlist row goes last, after every table keyed by its id is cleared.
        repository.playlistDao.removeById(playlistId)
    }
}
