/*
 * Suspend calls that read, add and delete hidden channel rows, or remove them by playlist id.
 */
package app.database

import app.data.model.HiddenChannel

/** Hidden channel queries; HiddenChannelDao_Impl implements them. */
interface HiddenChannelDao {
    suspend fun getAll(playlistId: Long): List<HiddenChannel>

    suspend fun insert(hidden: List<HiddenChannel>)

    suspend fun delete(hidden: List<HiddenChannel>)

    suspend fun removeByPlaylist(playlistId: Long)
}
