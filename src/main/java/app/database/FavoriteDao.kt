package app.database

import app.data.model.Favorite

/** Favorites queries; FavoriteDao_Impl implements them. */
interface FavoriteDao {
    suspend fun getAll(playlistId: Long): List<Favorite>

    /** Keeps an existing row for the same channel. */
    suspend fun insert(favorite: Favorite)

    /** Replaces existing rows for the same channels. */
    suspend fun insertAll(favorites: List<Favorite>)

    suspend fun delete(playlistId: Long, groupTitle: String, name: String)

    suspend fun deleteAll(favorites: List<Favorite>)

    suspend fun removeByPlaylist(playlistId: Long)
}
