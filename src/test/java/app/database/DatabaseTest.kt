/*
 * Imports the sample playlist from a local IptvServer and checks the channel DAO and repository
 * lookups against it, including how a saved user order changes one group. A second test writes a
 * version 1 database by hand and checks that opening it brings it to version 12 with the new
 * columns filled. Tests share the MuskDatabase singleton, so it is closed and cleared after each
 * one.
 */
package app.database

import android.database.sqlite.SQLiteDatabase
import app.data.model.Playlist
import app.data.model.PlaylistType
import app.epg.ChannelListSaver
import com.elrizo.tv.ElriZoApp
import com.elrizo.tv.data.db.MuskDatabase
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.IptvServer

@RunWith(RobolectricTestRunner::class)
class DatabaseTest {
    private val app = RuntimeEnvironment.getApplication() as ElriZoApp

    @After
    fun close() {
        // Clearing the instance keeps the next test from reusing a database left open by this one.
        MuskDatabase.instance?.close()
        MuskDatabase.instance = null
    }

    @Test
    fun channelsByPlaylistGroupNumberAndUserOrder() = runBlocking {
        val server = IptvServer.start(0)
        // The server stops in finally, so the later asserts read only what the import already
        // stored.
        try {
            app.importPlaylist(Playlist(0, "Sample", PlaylistType.M3U, server.url("/playlist.m3u"), null, null, null, 0), app.cacheDir)
        } finally {
            server.stop()
        }
        val repository = app.repository
        val id = repository.getFirstPlaylist()!!.playlistId
        val dao = app.database.channelDao()

        assertEquals(
            listOf("News One", "News Two", "Sport One", "Sport Two", "Movies One", "Kids One"),
            dao.getChannels(id).map { it.name },
        )
        assertEquals(listOf("News", "Sport", "Movies", "Kids"), dao.getGroupTitles(id))
        assertEquals(listOf("Sport One", "Sport Two"), dao.getChannelsByGroup(id, "Sport").map { it.name })
        // Channel number 11 gives only Sport Two; id + 1 names no playlist, so the same query
        // gives an empty list.
        assertEquals(listOf("Sport Two"), dao.channelListByNumber(id, 11, 50).map { it.name })
        assertEquals(emptyList<String>(), dao.channelListByNumber(id + 1, 11, 50).map { it.name })
        // Keys are group, char(31) and name, as ChannelKeys.make builds them. The unknown key is
        // skipped, and the result follows the order of the keys asked for: Kids One comes before
        // News Two.
        assertEquals(
            listOf("Kids One", "News Two"),
            repository.getChannelsByKeys(id, listOf("Kids\u001fKids One", "None\u001fNone", "News\u001fNews Two")).map { it.name },
        )
        // Unlike the key lookup, this comes back in playlist order: sport.two is asked first, yet
        // Sport One comes first.
        assertEquals(listOf("Sport One", "Sport Two"), repository.getChannelsByTvgIds(id, arrayListOf("sport.two", "sport.one")).map { it.name })
        // Search words can come in any order: "two sport" finds only Sport Two.
        assertEquals(listOf("Sport Two"), repository.searchChannels(id, "two sport", 10).map { it.name })

        // A saved user order reorders the group only.
        val sport = dao.getChannelsByGroup(id, "Sport")
        // Saves the Sport group reversed inside a transaction.
        repository.transactionRunner.runInTransaction { ChannelListSaver.saveChannels(repository, sport.reversed(), id, "Sport") }
        assertEquals(listOf("Sport Two", "Sport One"), dao.getChannelsByGroup(id, "Sport").map { it.name })
        // Group order stays News, Sport, Movies, Kids, because the user order applies within a
        // group only.
        assertEquals(listOf("News", "Sport", "Movies", "Kids"), dao.getGroupTitles(id))
    }

    @Test
    fun version1DatabaseIsMigratedToTheCurrentSchema() = runBlocking {
        val file = app.getDatabasePath("elrizo.db")
        file.parentFile!!.mkdirs()
        val old = SQLiteDatabase.openOrCreateDatabase(file, null)
        // The version 1 schema: channels have no channelKey, searchName or userOrder columns.
        old.execSQL("CREATE TABLE `playlists` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `type` TEXT NOT NULL, `url` TEXT NOT NULL, `username` TEXT, `password` TEXT)")
        old.execSQL("CREATE TABLE `channels` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `playlistId` INTEGER NOT NULL, `name` TEXT NOT NULL, `streamUrl` TEXT NOT NULL, `groupTitle` TEXT NOT NULL, `logoUrl` TEXT, `tvgId` TEXT, `sortOrder` INTEGER NOT NULL, `favorite` INTEGER NOT NULL)")
        old.execSQL("CREATE INDEX `index_channels_playlistId` ON `channels` (`playlistId`)")
        old.execSQL("INSERT INTO playlists (id, name, type, url) VALUES (?, ?, ?, ?)", arrayOf<Any>(1, "Old", "M3U", "http://127.0.0.1/old.m3u"))
        old.execSQL(
            "INSERT INTO channels (playlistId, name, streamUrl, groupTitle, sortOrder, favorite) VALUES (?, ?, ?, ?, ?, ?)",
            arrayOf<Any>(1, "Five TV", "http://127.0.0.1/five.m3u8", "News", 4, 0),
        )
        // Version 1 makes the next open run every migration from 1.
        old.version = 1
        old.close()

        // Opening runs every migration and checks the schema.
        val db = app.database
        assertEquals(12, db.openHelper.readableDatabase.version)
        assertEquals(listOf("Old"), app.repository.playlistDao.getAll().map { it.name })
        // sortOrder 4 becomes channel number 5; the key, search name and user order are filled.
        val five = db.channelDao().channelListByNumber(1, 5, 50).single()
        // The key is the group "News", char(31), then the name.
        assertEquals("News\u001fFive TV", five.channelKey)
        assertEquals("five tv", five.searchName)
        // userOrder keeps the old sortOrder of 4, while the channel number is 5.
        assertEquals(4, five.userOrder)
        // The filled key works for lookups by key.
        assertEquals(listOf("Five TV"), db.channelDao().getChannelsByKeys(1, listOf("News\u001fFive TV")).map { it.name })
    }
}
