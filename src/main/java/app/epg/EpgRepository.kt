package app.epg

import app.data.model.Programme
import app.database.ChannelDao
import app.guide.AppDatabase
import app.search.SearchTerms
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/**
 * EPG persistence: channel-set fingerprinting, streaming XMLTV refresh, and
 * the guide database queries.
 */
class EpgRepository(
    internal val database: AppDatabase,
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

    // Maps a guide channel id to its installed (lowercased) id, or "" when
    // no installed channel has it; answers are cached per raw id.
    internal fun matchChannel(
        cache: HashMap<String, String>,
        installed: HashSet<String>,
        id: String,
    ): String = cache.getOrPut(id) {
        // The cache is keyed on the raw id, so a repeated id skips lowercasing and the set lookup.
        id.lowercase().takeIf { it in installed } ?: ""
    }

    suspend fun searchDescriptions(limit: Int, from: Long, query: String): List<Programme> {
        val terms = SearchTerms.tokenize(query)
        // The database filter uses the first word of the raw query, not a tokenized term; a blank
        // query returns nothing.
        val firstWord = query.trim().split(' ', '\t').firstOrNull { !it.isBlank() }
            ?: return emptyList()
        val rows = withContext(Dispatchers.IO) {
            database.queryDescriptions(firstWord, from, limit)
        }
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
}
