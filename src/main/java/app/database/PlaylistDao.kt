package app.database

import app.data.model.Playlist
import app.data.model.PlaylistType
import kotlinx.coroutines.flow.Flow

/** Playlist queries the repository runs; PlaylistDao_Impl implements them. */
interface PlaylistDao {
    suspend fun getAll(): List<Playlist>

    suspend fun insert(playlist: Playlist): Long

    fun getPlaylistsWithChannels(): Flow<List<Playlist>>

    suspend fun updatePlaylist(
        name: String,
        type: PlaylistType,
        url: String,
        username: String?,
        password: String?,
        epgUrl: String?,
        id: Long,
    )

    /** Stores the guide address read from the playlist header. */
    suspend fun updateEpgUrl(id: Long, epgUrl: String)

    suspend fun updateLastRefreshed(lastRefreshed: Long, id: Long)

    suspend fun removeById(id: Long)
}
