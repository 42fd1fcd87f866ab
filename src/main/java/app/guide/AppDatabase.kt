package app.guide

import android.database.sqlite.SQLiteDatabase
import app.data.model.Programme
import java.io.File
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read

/**
 * The programme guide: epg.db in [dir], built by EpgRepository.refreshGuide and swapped in under
 * the write lock. Queries run under the read lock and open the file on first use.
 */
class AppDatabase(val dir: File) {
    val rwLock = ReentrantReadWriteLock()

    @Volatile
    var sqlInstance: SQLiteDatabase? = null

    // Null while no guide has been built yet.
    @Synchronized
    private fun open(): SQLiteDatabase? {
        sqlInstance?.let { return it }
        val file = File(dir, "epg.db")
        if (!file.exists()) return null
        return SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READONLY)
            .also { sqlInstance = it }
    }

    fun rawQuery(sql: String, args: Array<String>): List<Programme> = rwLock.read {
        val db = open() ?: return emptyList()
        db.rawQuery(sql, args).use { cursor ->
            val rows = ArrayList<Programme>(cursor.count)
            while (cursor.moveToNext()) {
                rows.add(
                    Programme(
                        cursor.getLong(0),
                        cursor.getString(1),
                        cursor.getLong(2),
                        cursor.getLong(3),
                        cursor.getString(4),
                        if (cursor.isNull(5)) null else cursor.getString(5),
                        cursor.getString(6),
                    )
                )
            }
            rows
        }
    }

    // Programmes of the given channels that also match where (its values in args), ordered by
    // orderBy unless it is empty.
    fun query(channelIds: List<String>, where: String, args: Array<String>, orderBy: String): List<Programme> {
        if (channelIds.isEmpty()) return emptyList()
        val order = if (orderBy.isEmpty()) "" else " ORDER BY $orderBy"
        return rawQuery(
            "$COLUMNS WHERE epgChannelId IN (${channelIds.joinToString(",") { "?" }}) AND $where$order",
            (channelIds + args).toTypedArray(),
        )
    }

    fun queryTitles(term: String, from: Long, limit: Int): List<Programme> = rawQuery(
        "$COLUMNS WHERE stop > ? AND searchTitle LIKE ? ORDER BY start LIMIT ?",
        arrayOf(from.toString(), "%$term%", limit.toString()),
    )

    fun queryTitlesBetween(term: String, from: Long, to: Long, limit: Int): List<Programme> = rawQuery(
        "$COLUMNS WHERE stop > ? AND start < ? AND searchTitle LIKE ? ORDER BY start LIMIT ?",
        arrayOf(from.toString(), to.toString(), "%$term%", limit.toString()),
    )

    private companion object {
        const val COLUMNS =
            "SELECT id, epgChannelId, start, stop, title, description, searchTitle FROM programmes"
    }
}
