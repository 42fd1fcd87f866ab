package app.epg

import app.data.model.Channel
import app.data.model.HiddenChannel
import app.data.model.Playlist
import app.database.ChannelDao
import app.database.ChannelOrderDao
import app.database.FavoriteDao
import app.database.HiddenChannelDao
import app.database.PlaylistDao
import app.search.SearchTerms
import util.ChannelKeys
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import java.io.File

class PlaylistRepository(
    val playlistDao: PlaylistDao,
    val channelDao: ChannelDao,
    val favoriteDao: FavoriteDao,
    val hiddenDao: HiddenChannelDao,
    val orderDao: ChannelOrderDao,
    val downloader: PlaylistDownloader,
    val transactionRunner: TransactionRunner,
) {
    suspend fun getFirstPlaylist(): Playlist? {
        return playlistDao.getAll().firstOrNull()
    }

    /**
     * Only the first stored playlist is reused: saving again reloads its data under the same id,
     * and the new id is created only when none exists.
     */
    suspend fun savePlaylist(playlist: Playlist, cacheDir: File): Pair<Long, Int> {
        val playlists = playlistDao.getAll()
        val existing = playlists.firstOrNull()
        if (existing != null) {
            val updated = Playlist.copy(
                playlist, existing.playlistId,
                playlist.epgUrl.takeUnless { it.isNullOrBlank() }, 0x80
            )
            val count = withContext(Dispatchers.IO) {
                PlaylistLoader.load(updated, cacheDir, this@PlaylistRepository, replace = true)
            }
            // Runs even if the caller is cancelled after the load has finished.
            withContext(NonCancellable) {
                ExtraPlaylistsRemover.removeAllButFirst(this@PlaylistRepository, playlists)
            }
            return existing.playlistId to count
        }
        // Id 0 lets the DAO assign a new id; a typed EPG URL is stored with the row.
        val id = playlistDao.insert(Playlist.copy(playlist, 0, null, 0xC0))
        val updated = Playlist.copy(playlist, id, null, 0xC0)
        var count = 0
        try {
            count = withContext(Dispatchers.IO) {
                PlaylistLoader.load(updated, cacheDir, this@PlaylistRepository, replace = false)
            }
        } catch (e: Throwable) {
            // Any failure, including cancellation, removes the new playlist before rethrowing.
            withContext(NonCancellable) {
                PlaylistRemover.run(this@PlaylistRepository, id)
            }
            throw e
        }
        return id to count
    }

    suspend fun clearPlaylistData(playlistId: Long) {
        transactionRunner.runInTransaction { PlaylistDataCleaner.clearPlaylistData(this, playlistId) }
    }

    suspend fun searchChannels(playlistId: Long, query: String, limit: Int): List<Channel> {
        val terms = SearchTerms.tokenize(query)
        // Search the searchName column for the first term only;
        // every term is then checked against each candidate's searchName.
        val name = terms.firstOrNull() ?: return emptyList()
        // Reads up to four times the limit because the term filter below can drop rows; with limit
        // 10, up to 40 rows are read and fewer than 10 may remain.
        return channelDao.searchChannelsPartial(playlistId, name, limit * 4)
            .filter { SearchTerms.matchesAll(it.searchName, terms) }
            .take(limit)
    }

    suspend fun getFavorites(playlistId: Long): List<String> {
        return favoriteDao.getAll(playlistId).map { ChannelKeys.make(it.groupTitle, it.name) }
    }

    /** Whether [groupTitle] has a saved channel order. */
    suspend fun hasChannelOrder(playlistId: Long, groupTitle: String): Boolean {
        return orderDao.getOrders(playlistId).any { it.groupTitle == groupTitle }
    }

    suspend fun getHiddenChannelKeys(playlistId: Long): Set<String> {
        return hiddenDao.getAll(playlistId).mapTo(HashSet()) { ChannelKeys.make(it.groupTitle, it.name) }
    }

    fun observePlaylistsWithChannels(): Flow<List<Playlist>> {
        return playlistDao.getPlaylistsWithChannels()
    }

    suspend fun getGroupTitles(playlistId: Long): List<String> {
        return channelDao.getGroupTitles(playlistId)
    }

    /**
     * Hydrate only the channels matching [keys], preserving the given key
     * order. Keys are read in chunks to stay within SQLite's host-parameter limit.
     */
    suspend fun getChannelsByKeys(playlistId: Long, keys: List<String>): List<Channel> {
        if (keys.isEmpty()) return emptyList()
        // 2500 keys make three queries of 999, 999 and 502.
        val found = keys.chunked(999).flatMap { chunk ->
            channelDao.getChannelsByKeys(playlistId, chunk)
        }.associateBy { ChannelKeys.keyOf(it) }
        // Keys with no stored channel are dropped, and results keep the caller's key order.
        return keys.mapNotNull { found[it] }
    }

    /**
     * Hydrate only the channels whose tvg-id matches one of [tvgIds].
     */
    suspend fun getChannelsByTvgIds(playlistId: Long, tvgIds: ArrayList<String>): List<Channel> {
        // Ids are de-duplicated before chunking; the result order follows the DAO rather than
        // tvgIds.
        return tvgIds.distinct()
            .chunked(999)
            .flatMap { chunk -> channelDao.getChannelsByTvgIds(playlistId, chunk) }
    }

    /**
     * Hides the given channels of one playlist when [isHidden] is set,
     * otherwise removes them from the hidden set.
     */
    suspend fun updateHiddenChannels(playlistId: Long, channels: List<Channel>, isHidden: Boolean) {
        // Entries are built with keyName rather than the raw channel name.
        val hidden = channels.map { HiddenChannel(playlistId, it.groupTitle, ChannelKeys.keyName(it)) }
        if (isHidden) {
            hiddenDao.insert(hidden)
        } else {
            hiddenDao.delete(hidden)
        }
    }
}
