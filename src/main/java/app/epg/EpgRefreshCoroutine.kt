package app.epg

import android.database.sqlite.SQLiteDatabase
import android.os.Process
import app.network.DownloadTooLargeException
import app.network.HttpException
import app.network.PoolConfigs
import app.epg.xml.ParseResult
import app.epg.xml.ProgrammeSink
import app.network.downloadToFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.zip.GZIPInputStream
import kotlin.concurrent.write
import kotlin.jvm.internal.Ref

suspend fun EpgRepository.refreshGuide(url: String): GuideRefreshResult = withContext(Dispatchers.IO) {
    val installed = channelDao.getDistinctTvgIdsOnce()
        .map { it.lowercase() }
        .toHashSet()
    val hash = channelIdHash(installed)
    // With no installed tvg ids nothing is downloaded, but the result still carries the
    // fingerprint of the empty set.
    if (installed.isEmpty()) return@withContext GuideRefreshResult(0, hash, false)

    val downloadFile = File(cacheDir, "epg.download")
    try {
        downloadGuide(url, downloadFile)
        val file = BufferedInputStream(FileInputStream(downloadFile), 65_536)
        // mark(2) lets reset rewind over the two sniffed bytes; 0x1f 0x8b is the gzip header, so a
        // plain XML feed is read unchanged.
        file.mark(2)
        val isGzip = file.read() == 0x1f && file.read() == 0x8b
        file.reset()
        val input = if (isGzip) {
            BufferedInputStream(GZIPInputStream(file, 65_536), 65_536)
        } else {
            file
        }
        val result = input.use { buildGuideDatabase(it, installed) }

        GuideRefreshResult(result.count, hash, result.error != null)
    } finally {
        // The download is removed whether the build succeeds or throws.
        downloadFile.delete()
    }
}

// Downloads the feed straight to disk, retrying up to three times.
internal fun EpgRepository.downloadGuide(url: String, dest: File) {
    // The delay doubles: 3 s after the first failure, 6 s after the second, and the third failure
    // is rethrown.
    var delayMs = 3_000L
    repeat(3) { attempt ->
        try {
            val client = PoolConfigs.mediumPool.value
            val request = Request.Builder().url(url).build()
            downloadToFile(client.newCall(request), dest, 1_073_741_824L, "EPG")
            return
        } catch (e: IOException) {
            // Retrying can't change the outcome of a size-limit or client
            // error, so fail fast instead of waiting out the retry delays.
            if (e is DownloadTooLargeException) throw e
            // 408 and 429 are client errors that can succeed later, so they stay retryable.
            if (e is HttpException && e.statusCode in 400..499 &&
                e.statusCode != 408 && e.statusCode != 429
            ) {
                throw e
            }
            if (attempt == 2) throw e
            // This blocks the IO thread and does not respond to coroutine cancellation.
            Thread.sleep(delayMs)
            delayMs *= 2
        }
    }
}

private fun EpgRepository.buildGuideDatabase(
    input: BufferedInputStream,
    installed: HashSet<String>,
): ParseResult {
    val now = System.currentTimeMillis()
    val matchCache = HashMap<String, String>()
    val parsed = Ref.ObjectRef<ParseResult>()
    // Parser window runs from now minus 2 h to now plus 24 h, with a further cutoff at now minus 2
    // days.
    val parse = XmlEpgParser(
        parsed,
        input,
        matchCache,
        installed,
        now - 2 * 3_600_000L,
        now + 24 * 3_600_000L,
        now - 2 * 86_400_000L,
    )
    // The build runs at background priority.
    val prevPriority = Process.getThreadPriority(Process.myTid())
    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
    // Parsing writes into a private staging file; the live guide keeps
    // serving until the finished database is swapped in.
    val dir = database.dir
    val staging = File(dir, "epg.db.building")
    // Clears a leftover from an interrupted build so CREATE TABLE below runs on an empty file.
    staging.delete()
    val inserted = Ref.IntRef()
    try {
        val db = SQLiteDatabase.openOrCreateDatabase(staging, null)
        try {
            // journal_mode returns a row, so it goes through rawQuery; with no journal or sync a
            // crash can corrupt only this throwaway staging file.
            db.rawQuery("PRAGMA journal_mode=OFF", null).close()
            db.execSQL("PRAGMA synchronous=OFF")
            db.execSQL(
                "CREATE TABLE programmes (id INTEGER PRIMARY KEY, " +
                    "epgChannelId TEXT NOT NULL, start INTEGER NOT NULL, " +
                    "stop INTEGER NOT NULL, title TEXT NOT NULL, " +
                    "description TEXT, searchTitle TEXT NOT NULL)",
            )
            val insert = db.compileStatement(
                "INSERT INTO programmes " +
                    "(epgChannelId, start, stop, title, description, searchTitle) " +
                    "VALUES (?,?,?,?,?,?)",
            )
            // A single transaction around every insert avoids a commit per row.
            db.beginTransaction()
            try {
                parse(ProgrammeSink(insert, inserted))
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
            // Indexes are created once on the finished table rather than
            // maintained row by row through the bulk insert above.
            db.execSQL("CREATE INDEX idx_channel_start ON programmes (epgChannelId, start)")
            db.execSQL("CREATE INDEX idx_stop_title ON programmes (stop, searchTitle)")
        } finally {
            db.close()
        }
        // Non-null here, since parse either assigned it or threw.
        val result = parsed.element!!
        // A zero count with an error fails the whole refresh, before the swap, so the stored guide
        // stays; any other count installs what was read and only flags that an error occurred.
        if (result.count == 0 && result.error != null) {
            throw IOException("Unreadable guide", result.error)
        }

        // The old connection is closed and the file replaced under the
        // write lock, so no reader has the old file open mid-swap.
        database.rwLock.write {
            database.sqlInstance?.close()
            database.sqlInstance = null
            if (!staging.renameTo(File(dir, "epg.db"))) {
                throw IOException("Could not install new guide")
            }
        }
        return result
    } finally {
        // A failed build leaves no partial or replacement file behind.
        staging.delete()
        // Runs on every path, including a failed build or swap.
        Process.setThreadPriority(prevPriority)
    }
}
