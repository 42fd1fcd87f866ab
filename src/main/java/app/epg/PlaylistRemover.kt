package app.epg

/**
 * Removes a single playlist with all its data.
 */
object PlaylistRemover {

    suspend fun run(repository: PlaylistRepository, playlistId: Long) {
        // Delegates entirely to the repository for this one id.
        repository.clearPlaylistData(playlistId)
    }
}
