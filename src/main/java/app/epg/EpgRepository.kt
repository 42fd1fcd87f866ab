package app.epg

import android.util.Log
import app.data.model.Playlist
import app.data.model.Programme
import app.database.ChannelDao
import app.guide.AppDatabase
import app.search.SearchTerms
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.IOException

/**
 * EPG persistence: channel-set fingerprinting, streaming XMLTV refresh, and
 * the guide database queries.
 */
class EpgRepository(
    @JvmField internal val database: AppDatabase,
    internal val channelDao: ChannelDao,
    internal val cacheDir: File,
) {

    // Order-independent fingerprint of the installed channel ids.
    internal fun channelIdHash(ids: HashSet<String>): Long {
        // Seeding with the size and adding per-id mixes makes the result independent of set
        // iteration order.
        var hash = ids.size.toLong()
        for (id in ids) {
            // Int times Long is computed in 64 bits; overflow wraps silently.
            val mixed = id.hashCode() * -7046029254386353131L
            hash += mixed xor (mixed ushr 29)
        }
        return hash
    }

    // The playlist, address and result of the last refresh, for skipping an unchanged one.
    @Volatile
    private var lastRefresh: Triple<Long, String, GuideRefreshResult>? = null

    // Refreshes the guide from url unless the last refresh was of this playlist and address, ended
    // without an error and saw the same channel set. A failed download or an unreadable feed is
    // logged and leaves the stored guide; the answer is then null.
    suspend fun refresh(url: String, playlist: Playlist): GuideRefreshResult? {
        val last = lastRefresh
        if (last != null && last.first == playlist.playlistId && last.second == url &&
            !last.third.hadError && last.third.channelHash == channelIdHash()
        ) {
            return last.third
        }
        return try {
            refreshGuide(url).also { lastRefresh = Triple(playlist.playlistId, url, it) }
        } catch (e: IOException) {
            Log.w("EpgRepository", "Guide refresh from $url failed", e)
            null
        }
    }

    // The programme on the channel at time and the one after it.
    suspend fun queryChannelProgrammes(channelId: String, time: Long): List<Programme> =
        withContext(Dispatchers.IO, action(QueryChannelProgrammesAction(this, channelId, time, null)))

    // The programme on each channel at time, by channel id; channels without one are left out.
    suspend fun queryCurrentProgrammes(channelIds: List<String>, time: Long): Map<String, Programme> =
        withContext(Dispatchers.IO, action(QueryCurrentProgrammesAction(this, ArrayList(channelIds), time, null)))

    // The programmes of each channel that overlap from..to, in start order, by channel id.
    suspend fun loadProgrammes(channelIds: List<String>, from: Long, to: Long): Map<String, List<Programme>> =
        withContext(Dispatchers.IO) {
            database.query(channelIds, "stop > ? AND start < ?", arrayOf(from.toString(), to.toString()), "start")
                .groupBy { it.epgChannelId }
        }

    suspend fun searchDescriptions(limit: Int, from: Long, query: String): List<Programme> {
        val terms = SearchTerms.tokenize(query)
        // The database filter uses the first word of the raw query, not a tokenized term; a blank
        // query returns nothing.
        val firstWord = query.trim().split(' ', '\t').firstOrNull { !it.isBlank() }
            ?: return emptyList()
        // Descriptions of programmes ending within three hours of from.
        val rows: List<Programme> = withContext(Dispatchers.IO, action(SearchProgrammesAction(this, firstWord, from, limit, null)))
        // The SQL limit applies before this filter, so fewer than limit rows can come back.
        return rows.filter {
            SearchTerms.matchesAll(SearchTerms.normalize(it.description ?: ""), terms)
        }.take(limit)
    }

    suspend fun searchTitlesBetween(query: String, from: Long, to: Long, limit: Int): List<Programme> {
        val terms = SearchTerms.tokenize(query)
        val first = terms.firstOrNull() ?: return emptyList()
        val rows = withContext(Dispatchers.IO) {
            database.queryTitlesBetween(first, from, to, limit)
        }
        return rows.filter { SearchTerms.matchesAll(it.searchTitle, terms) }.take(limit)
    }

    suspend fun searchTitles(limit: Int, from: Long, query: String): List<Programme> {
        val terms = SearchTerms.tokenize(query)
        val first = terms.firstOrNull() ?: return emptyList()
        val rows = withContext(Dispatchers.IO) {
            database.queryTitles(first, from, limit)
        }
        return rows.filter { SearchTerms.matchesAll(it.searchTitle, terms) }.take(limit)
    }

    companion object {
        // Maps a guide channel id to its installed (lowercased) id, or "" when
        // no installed channel has it; answers are cached per raw id.
        @JvmStatic
        fun matchChannelId(
            cache: HashMap<String, String>,
            installed: HashSet<String>,
            id: String,
        ): String = cache.getOrPut(id) {
            // The cache is keyed on the raw id, so a repeated id skips lowercasing and the set lookup.
            id.lowercase().takeIf { it in installed } ?: ""
        }

        // The Java coroutine bodies (SuspendLambda) as the block type withContext takes.
        @Suppress("UNCHECKED_CAST")
        private fun <T> action(block: Any): suspend CoroutineScope.() -> T = block as suspend CoroutineScope.() -> T
    }
}
