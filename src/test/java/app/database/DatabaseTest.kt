package app.database

import android.app.Application
import android.database.sqlite.SQLiteDatabase
import app.data.model.Channel
import app.data.model.Playlist
import app.data.model.PlaylistType
import com.elrizo.tv.data.db.MuskDatabase
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DatabaseTest {
    private val context: Application = RuntimeEnvironment.getApplication()

    @After
    fun close() {
        MuskDatabase.instance?.close()
        MuskDatabase.instance = null
    }

    private fun channel(playlistId: Long, name: String, group: String, sortOrder: Int) =
        Channel(0, playlistId, name, "http://127.0.0.1/$name.m3u8", group, null, "$name.tv", sortOrder, false,
            name.lowercase(), 0, null, null, group + '\u001f' + name, sortOrder, sortOrder + 1)

    @Test
    fun newDatabaseStoresAndReadsChannels() = runBlocking {
        val db = MuskDatabase.getInstance(context)
        val id = db.playlistDao().insert(Playlist(0, "Home", PlaylistType.M3U, "http://127.0.0.1/list.m3u", null, null, null, 0))
        val channels = listOf(channel(id, "One", "News", 0), channel(id, "Two", "Sport", 1), channel(id, "Three", "News", 2))
        db.channelDao().insertBatches(id, channels.chunked(2).asSequence())

        assertEquals(12, db.openHelper.readableDatabase.version)
        assertEquals(listOf("Home"), db.playlistDao().getAll().map { it.name })
        assertEquals(listOf("News", "Sport"), db.channelDao().getGroupTitles(id))
        assertEquals(listOf("One", "Three"), db.channelDao().getChannelsByGroup(id, "News").map { it.name })
        assertEquals(listOf("Two"), db.channelDao().channelListByNumber(id, 2, 50).map { it.name })
        assertEquals(listOf("Three"), db.channelDao().getChannelsByKeys(id, listOf("News\u001fThree")).map { it.name })

        // Loading again replaces the playlist's channels.
        db.channelDao().insertBatches(id, sequenceOf(listOf(channel(id, "Four", "Movies", 0))))
        assertEquals(listOf("Four"), db.channelDao().getChannels(id).map { it.name })
    }

    @Test
    fun version10DatabaseIsMigrated() = runBlocking {
        val file = context.getDatabasePath("elrizo.db")
        file.parentFile!!.mkdirs()
        val old = SQLiteDatabase.openOrCreateDatabase(file, null)
        old.execSQL("CREATE TABLE `playlists` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `type` TEXT NOT NULL, `url` TEXT NOT NULL, `username` TEXT, `password` TEXT, `epgUrl` TEXT, `lastRefreshed` INTEGER NOT NULL)")
        old.execSQL("CREATE TABLE `channels` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `playlistId` INTEGER NOT NULL, `name` TEXT NOT NULL, `streamUrl` TEXT NOT NULL, `groupTitle` TEXT NOT NULL, `logoUrl` TEXT, `tvgId` TEXT, `sortOrder` INTEGER NOT NULL, `favorite` INTEGER NOT NULL, `searchName` TEXT NOT NULL, `catchupDays` INTEGER NOT NULL, `catchupType` TEXT, `catchupSource` TEXT, `channelKey` TEXT NOT NULL, `userOrder` INTEGER NOT NULL)")
        old.execSQL("CREATE INDEX `index_channels_playlistId_sortOrder` ON `channels` (`playlistId`, `sortOrder`)")
        old.execSQL("CREATE INDEX `index_channels_playlistId_groupTitle_userOrder_sortOrder` ON `channels` (`playlistId`, `groupTitle`, `userOrder`, `sortOrder`)")
        old.execSQL("CREATE INDEX `index_channels_playlistId_channelKey` ON `channels` (`playlistId`, `channelKey`)")
        old.execSQL("CREATE TABLE `favorites` (`playlistId` INTEGER NOT NULL, `groupTitle` TEXT NOT NULL, `name` TEXT NOT NULL, `addedAt` INTEGER NOT NULL, PRIMARY KEY(`playlistId`, `groupTitle`, `name`))")
        old.execSQL("CREATE TABLE `hidden_channels` (`playlistId` INTEGER NOT NULL, `groupTitle` TEXT NOT NULL, `name` TEXT NOT NULL, PRIMARY KEY(`playlistId`, `groupTitle`, `name`))")
        old.execSQL("CREATE TABLE `channel_order` (`playlistId` INTEGER NOT NULL, `groupTitle` TEXT NOT NULL, `name` TEXT NOT NULL, `position` INTEGER NOT NULL, PRIMARY KEY(`playlistId`, `groupTitle`, `name`))")
        old.execSQL("INSERT INTO playlists (id, name, type, url, lastRefreshed) VALUES (?, ?, ?, ?, ?)", arrayOf<Any>(1, "Old", "M3U", "http://127.0.0.1/old.m3u", 0))
        old.execSQL(
            "INSERT INTO channels (playlistId, name, streamUrl, groupTitle, sortOrder, favorite, searchName, catchupDays, channelKey, userOrder) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
            arrayOf<Any>(1, "Five", "http://127.0.0.1/five.m3u8", "News", 4, 0, "five", 0, "News\u001fFive", 4),
        )
        old.version = 10
        old.close()

        val db = MuskDatabase.getInstance(context)
        // sortOrder 4 becomes channel number 5.
        assertEquals(listOf("Five"), db.channelDao().channelListByNumber(1, 5, 50).map { it.name })
        assertEquals(12, db.openHelper.readableDatabase.version)
    }
}
