package app.epg

/**
 * Refreshes a single playlist.
 */
object PlaylistRefreshJob {

    suspend fun run(repository: PlaylistRepository, playlistId: Long) {
        // Delegates entirely to the repository for this one id.
        repository.refreshPlaylist(playlistId)
    }
}
