/*
 * Tests playlist import and the repository around it against a local IPTV server that each test
 * instance starts on a free port, with Robolectric supplying the Android application and its
 * database. Each test imports through the application's importPlaylist into the cache directory,
 * then reads back through the repository's DAOs and helper objects. Teardown stops the server,
 * closes the database and clears its singleton. The tests cover M3U and Xtream sources and failed
 * imports that must leave no playlist row. They also cover a refresh that keeps favourites, hidden
 * channels and saved order, lookup by channel number, and removal of every per-playlist table.
 */
package app.epg

import app.data.model.Channel
import app.data.model.ChannelOrder
import app.data.model.Favorite
import app.data.model.Playlist
import app.data.model.PlaylistType
import app.network.DownloadTooLargeException
import app.network.HttpException
import app.network.PoolConfigs
import app.network.downloadToFile
import com.elrizo.tv.ElriZoApp
import com.elrizo.tv.data.db.MuskDatabase
import kotlinx.coroutines.runBlocking
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.IptvServer
import util.ChannelKeys
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PlaylistRepositoryTest {
    /**
     * The cast throws ClassCastException if the running application is of any other type. It is
     * needed to reach importPlaylist and the repository.
     */
    private val app = RuntimeEnvironment.getApplication() as ElriZoApp
    /**
     * Port 0 lets the system pick a free port, so expected addresses must be built with server.url
     * rather than written out.
     */
    private val server = IptvServer.start(0)

    @After
    fun close() {
        server.stop()
        // Closing the database and nulling the singleton keeps any database state from carrying
        // into the next test.
        MuskDatabase.instance?.close()
        MuskDatabase.instance = null
    }

    private fun m3u(path: String, name: String = "Sample") =
        Playlist(0, name, PlaylistType.M3U, server.url(path), null, null, null, 0)

    /**
     * The base address is the server root with the stub's accepted user. Any password other than
     * XTREAM_PASSWORD makes the server refuse the login, which the 401 case relies on.
     */
    private fun xtream(password: String) =
        Playlist(0, "Login", PlaylistType.XTREAM, server.url("/"), IptvServer.XTREAM_USER, password, null, 0)

    // The import fails with the given error and leaves no playlist behind.
    private inline fun <reified E : Exception> assertImportFails(playlist: Playlist): E = runBlocking {
        try {
            app.importPlaylist(playlist, app.cacheDir)
            // This is reached only when the import returned normally. fail throws AssertionError,
            // which is an Error rather than an Exception, so the catch below does not swallow it.
            fail("no ${E::class.simpleName}")
            // This line never runs, but the throw makes the try branch of type Nothing, so the
            // whole block still types as E.
            throw AssertionError()
        } catch (e: Exception) {
            // Any other exception is rethrown, so the test reports the real cause instead of a
            // type mismatch.
            if (e !is E) throw e
            // This is checked only after the expected error: it proves the failed import stored no
            // playlist row.
            assertNull(app.repository.getFirstPlaylist())
            // The exception is returned so callers can inspect fields such as the HTTP status
            // code.
            e
        }
    }

    @Test
    fun importsM3uFromUrlIntoPlaylistAndChannelRows() = runBlocking {
        // These counts belong to the served playlist: six entries spread over four groups.
        val summary = app.importPlaylist(m3u("/playlist.m3u"), app.cacheDir)
        assertEquals(6, summary.channels)
        assertEquals(4, summary.groups)

        val playlist = app.repository.getFirstPlaylist()!!
        assertEquals("Sample", playlist.name)
        assertEquals(server.url("/playlist.m3u"), playlist.url)
        // The guide address comes from the #EXTM3U header.
        assertEquals(server.url("/guide.xml"), playlist.epgUrl)
        // Only positivity is checked, because the stored refresh time depends on the clock.
        assertTrue(playlist.lastRefreshed > 0)

        val id = playlist.playlistId
        // With no saved order, a group's channels come back in the order the playlist lists them.
        val news = app.repository.channelDao.getChannelsByGroup(id, "News")
        assertEquals(listOf("News One", "News Two"), news.map { it.name })
        val one = news[0]
        assertEquals(server.url("/streams/news-one/index.m3u8"), one.streamUrl)
        assertEquals(server.url("/logos/news-one.png"), one.logoUrl)
        assertEquals("news.one", one.tvgId)
        assertEquals(1, one.number)
        assertEquals(3, one.catchupDays)
        assertEquals("default", one.catchupType)
        // The catch-up source template is stored as written, with its {utc} and {lutc}
        // placeholders unexpanded.
        assertEquals("?utc={utc}&lutc={lutc}", one.catchupSource)
        // The channel key joins the group title and channel name with U+001F. Favourites, hidden
        // channels and saved order are later matched by this key.
        assertEquals("News\u001fNews One", one.channelKey)
        // An entry with no catch-up attributes gets 0 days and a null type.
        assertEquals(0, news[1].catchupDays)
        assertNull(news[1].catchupType)
        // No tvg-chno: the number is the position in the file.
        val kids = app.repository.channelDao.getChannelsByGroup(id, "Kids").single()
        assertEquals(6, kids.number)
        // A missing logo attribute leaves logoUrl null.
        assertNull(kids.logoUrl)
        // The downloaded copy is removed.
        assertFalse(File(app.cacheDir, "playlist_$id.m3u").exists())
    }

    @Test
    fun xtreamLoginImportsGetPhpPlaylistAndWrongLoginIsRefused() = runBlocking {
        // The Xtream login yields the same six channels that the M3U test counts.
        assertEquals(6, app.importPlaylist(xtream(IptvServer.XTREAM_PASSWORD), app.cacheDir).channels)
        val playlist = app.repository.getFirstPlaylist()!!
        assertEquals(PlaylistType.XTREAM, playlist.type)
        // News, Sport, Movies, Kids is not alphabetical (that would be Kids, Movies, News, Sport),
        // so group titles keep an order of their own rather than being sorted.
        assertEquals(listOf("News", "Sport", "Movies", "Kids"), app.repository.getGroupTitles(playlist.playlistId))

        // The playlist is removed first because assertImportFails requires the database to hold no
        // playlist after the failure.
        PlaylistRemover.run(app.repository, playlist.playlistId)
        // A wrong password surfaces as an HttpException carrying 401, and nothing is stored.
        assertEquals(401, assertImportFails<HttpException>(xtream("wrong")).statusCode)
    }

    @Test
    fun failedImportsLeaveNoPlaylist() {
        // An empty file and an XML guide both download without error but are rejected by the
        // parser.
        assertImportFails<PlaylistParseException>(m3u("/empty.m3u"))
        assertImportFails<PlaylistParseException>(m3u("/guide.xml"))
        assertEquals(404, assertImportFails<HttpException>(m3u("/missing.m3u")).statusCode)

        // The download stops at its size limit.
        val dest = File(app.cacheDir, "limited.m3u")
        // This calls downloadToFile directly, with a call from the shared medium OkHttp pool, to
        // test the size limit apart from any import.
        val call = PoolConfigs.mediumPool.value.newCall(Request.Builder().url(server.url("/playlist.m3u")).build())
        try {
            // A 100-byte limit is smaller than the served playlist, so the download throws, and
            // the exception reports the limit it hit.
            downloadToFile(call, dest, 100, "Playlist")
            fail("no DownloadTooLargeException")
        } catch (e: DownloadTooLargeException) {
            assertEquals(100L, e.limitBytes)
        }
    }

    @Test
    fun reloadUnderNewNameKeepsFavouritesHiddenChannelsAndOrder() = runBlocking {
        val repository = app.repository
        app.importPlaylist(m3u("/playlist.m3u"), app.cacheDir)
        val id = repository.getFirstPlaylist()!!.playlistId
        val news = repository.channelDao.getChannelsByGroup(id, "News")
        val sport = repository.channelDao.getChannelsByGroup(id, "Sport")

        // A favourite is stored by group, channel key name and position: sport[1] gets 1 and
        // news[0] gets 2, which is the order getFavorites returns them in later.
        repository.favoriteDao.insert(Favorite(id, "Sport", ChannelKeys.keyName(sport[1]), 1))
        repository.favoriteDao.insert(Favorite(id, "News", ChannelKeys.keyName(news[0]), 2))
        // Passing true hides the listed channels; the same call with false unhides them further
        // down.
        repository.updateHiddenChannels(id, listOf(sport[0]), true)
        // saveChannels runs inside a transaction; saving News reversed stores a custom order for
        // that group only.
        repository.transactionRunner.runInTransaction {
            ChannelListSaver.saveChannels(repository, news.reversed(), id, "News")
        }

        // Importing the same URL under a new name refreshes the existing playlist rather than
        // adding one, so rows keyed by its id stay attached.
        app.importPlaylist(m3u("/playlist.m3u", "Renamed"), app.cacheDir)
        assertEquals(listOf("Renamed"), repository.playlistDao.getAll().map { it.name })
        // The favourites survive the reload, still in position order.
        assertEquals(listOf(sport[1].channelKey, news[0].channelKey), repository.getFavorites(id))
        assertEquals(setOf(sport[0].channelKey), repository.getHiddenChannelKeys(id))
        // The saved order was matched to the reloaded channel rows, so News still comes back
        // reversed.
        assertEquals(listOf("News Two", "News One"), repository.channelDao.getChannelsByGroup(id, "News").map { it.name })

        // Deleting by group and key name removes only that one favourite.
        repository.favoriteDao.delete(id, "Sport", ChannelKeys.keyName(sport[1]))
        assertEquals(listOf(news[0].channelKey), repository.getFavorites(id))
        repository.updateHiddenChannels(id, listOf(sport[0]), false)
        assertEquals(emptySet<String>(), repository.getHiddenChannelKeys(id))
        // Resetting the group drops its saved order.
        GroupOrderResetter.resetGroupOrder(repository, id, "News")
        assertEquals(listOf("News One", "News Two"), repository.channelDao.getChannelsByGroup(id, "News").map { it.name })
        // No order rows remain, because News was the only group with a saved order.
        assertEquals(emptyList<ChannelOrder>(), repository.orderDao.getOrders(id))
    }

    @Test
    fun channelNumberFindsShownChannelThenPlaylistChannel() = runBlocking {
        app.importPlaylist(m3u("/playlist.m3u"), app.cacheDir)
        val id = app.repository.getFirstPlaylist()!!.playlistId
        val dao = app.repository.channelDao
        val news = dao.getChannelsByGroup(id, "News")
        // This loader is the lookup's fallback for numbers missing from the shown list; it queries
        // the playlist's channels by number.
        val load: suspend (Int) -> List<Channel> = { dao.channelListByNumber(id, it, 50) }

        // Number 2 is found in the shown News list and is reported as InList(1).
        assertEquals(InList(1), ChannelLookup.findChannelByNumber(2, news, true, { false }, load))
        val sportTwo = dao.getChannelsByGroup(id, "Sport")[1]
        // Number 11 is not in News, so the loader fallback finds the second Sport channel instead.
        assertEquals(InPlaylist(sportTwo), ChannelLookup.findChannelByNumber(11, news, true, { false }, load))
        // With the third argument false the playlist fallback is off, so the same number is
        // NotFound.
        assertEquals(NotFound, ChannelLookup.findChannelByNumber(11, news, false, { false }, load))
        // The predicate returns true for the channel the fallback finds, which turns the result
        // into NotFound.
        assertEquals(NotFound, ChannelLookup.findChannelByNumber(11, news, true, { it.number == 11 }, load))
    }

    @Test
    fun refreshDropsOtherPlaylistsAndDeleteRemovesAllData() = runBlocking {
        val repository = app.repository
        app.importPlaylist(m3u("/playlist.m3u"), app.cacheDir)
        val id = repository.getFirstPlaylist()!!.playlistId
        // This playlist is inserted straight through the DAO, so it has a row but no channels; its
        // favourite below must vanish along with it.
        val stale = repository.playlistDao.insert(m3u("/old.m3u", "Old"))
        repository.favoriteDao.insert(Favorite(stale, "News", "Old One", 1))

        // Refreshing reloads the first playlist under its id and removes the rest.
        assertEquals(6, app.importPlaylist(m3u("/playlist.m3u"), app.cacheDir).channels)
        // Only the first playlist's id remains after the refresh.
        assertEquals(listOf(id), repository.playlistDao.getAll().map { it.playlistId })
        assertEquals(emptyList<String>(), repository.getFavorites(stale))
        // The channels were replaced rather than appended: six rows, not twelve.
        assertEquals(6, repository.channelDao.getChannels(id).size)

        val news = repository.channelDao.getChannelsByGroup(id, "News")
        // These three lines give the playlist rows in the favourite, hidden and order tables, so
        // the removal below can be checked against each of them.
        repository.favoriteDao.insert(Favorite(id, "News", ChannelKeys.keyName(news[0]), 1))
        repository.updateHiddenChannels(id, news, true)
        repository.transactionRunner.runInTransaction { ChannelListSaver.saveChannels(repository, news, id, "News") }
        // The asserts that follow check each table in turn: playlist, channels, favourites, hidden
        // keys and saved order.
        PlaylistRemover.run(repository, id)
        assertNull(repository.getFirstPlaylist())
        assertEquals(emptyList<Any>(), repository.channelDao.getChannels(id))
        assertEquals(emptyList<String>(), repository.getFavorites(id))
        assertEquals(emptySet<String>(), repository.getHiddenChannelKeys(id))
        assertEquals(emptyList<ChannelOrder>(), repository.orderDao.getOrders(id))
    }
}
