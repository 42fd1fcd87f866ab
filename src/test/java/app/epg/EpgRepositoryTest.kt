/*
 * Imports the sample playlist with its guide URL from a local IptvServer, then checks how the
 * guide is refreshed, stored and queried. It covers which programmes are kept and their times,
 * current and next programmes, programmes in a time range, title search, and refreshes that are
 * skipped or fail. The served guide's times count from the current hour, so every expected time is
 * built from hour and h.
 */
package app.epg

import app.data.model.Playlist
import app.data.model.PlaylistType
import app.data.model.Programme
import com.elrizo.tv.ElriZoApp
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.IptvServer

@RunWith(RobolectricTestRunner::class)
class EpgRepositoryTest {
    private val app = RuntimeEnvironment.getApplication() as ElriZoApp
    private lateinit var server: IptvServer
    private lateinit var playlist: Playlist

    // The current hour, which the times of the served guide.xml count from.
    private val hour = System.currentTimeMillis() / 3_600_000L * 3_600_000L
    /**
     * One hour in ms.
     */
    private val h = 3_600_000L

    @Before
    fun importPlaylist() {
        server = IptvServer.start(0)
        runBlocking {
            val draft = Playlist(0, "Sample", PlaylistType.M3U, server.url("/playlist.m3u"), null, null, server.url("/guide.xml"), 0)
            // The draft has id 0, so the playlist is built again with the id that savePlaylist
            // returns.
            val (id, _) = app.repository.savePlaylist(draft, app.cacheDir)
            playlist = Playlist(id, "Sample", PlaylistType.M3U, server.url("/playlist.m3u"), null, null, server.url("/guide.xml"), 0)
        }
    }

    @After
    fun stopServer() = server.stop()

    /**
     * A null list gives no titles.
     */
    private fun titles(programmes: List<*>?) = programmes.orEmpty().map { (it as Programme).title }

    /**
     * Refreshes from url, which is the playlist's guide URL by default. The result is null when
     * the refresh fails.
     */
    private fun refresh(url: String = playlist.epgUrl!!) = runBlocking { app.apiService.refresh(url, playlist) }

    @Test
    fun refreshStoresPlaylistChannelsAndSkipsUnchangedChannelSet() {
        // Sync runs in the background, so the loop below polls every 100 ms for up to 20 s until
        // any programme is stored.
        app.startSync(playlist, 0)
        val ids = listOf("news.one", "news.two", "sport.one", "unknown.channel")
        var guide = emptyMap<String, List<Programme>>()
        val deadline = System.currentTimeMillis() + 20_000
        while (guide.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(100)
            guide = runBlocking { app.apiService.loadProgrammes(ids, 0, Long.MAX_VALUE) }
        }
        // Ended before now - 2 h or starting after now + 24 h: left out; tvg-id "news.two" matches "News.Two".
        assertEquals(listOf("Business Today", "Weather Hour", "Midday News", "Morning News"), titles(guide["news.one"]))
        assertEquals(listOf("Breakfast Show", "World Report"), titles(guide["news.two"]))
        // unknown.channel gets no entry in the map.
        assertEquals(setOf("news.one", "news.two", "sport.one"), guide.keys)
        // The programme without a stop ends where the next one starts; +0100 and -0230 offsets are read.
        assertEquals(hour + 2 * h, guide["news.one"]!![1].stop)
        assertEquals(listOf(hour + h, hour + 3 * h), guide["sport.one"]!![1].let { listOf(it.start, it.stop) })

        // Same channels and address: answered from the last refresh, with nothing downloaded.
        server.stop()
        assertEquals(8, refresh()!!.count)
        // A changed channel set refreshes again: with no tvg-ids left, nothing is downloaded.
        runBlocking { app.repository.clearPlaylistData(playlist.playlistId) }
        assertEquals(0, refresh()!!.count)
    }

    @Test
    fun nowAndNext() {
        assertNotNull(refresh())
        val api = app.apiService
        runBlocking {
            // At hour + h / 2, Weather Hour is on and Midday News is next.
            assertEquals(listOf("Weather Hour", "Midday News"), titles(api.queryChannelProgrammes("news.one", hour + h / 2)))
            // A programme ending exactly at the time is over.
            assertEquals(listOf("Midday News", "Morning News"), titles(api.queryChannelProgrammes("news.one", hour + 2 * h)))
            // movies.one has no programme at hour + h, so it gets no entry in the map.
            val current = api.queryCurrentProgrammes(listOf("news.one", "news.two", "sport.one", "movies.one"), hour + h)
            assertEquals(
                mapOf("news.one" to "Weather Hour", "news.two" to "World Report", "sport.one" to "Tennis Live"),
                current.mapValues { it.value.title },
            )
        }
    }

    @Test
    fun scheduleOfChannelsInTimeRange() {
        assertNotNull(refresh())
        // The range is hour + h to hour + 2 h. Tennis Live runs from hour + h to hour + 3 h and is
        // still returned, though it runs past the range's end.
        val schedule = runBlocking { app.apiService.loadProgrammes(listOf("news.one", "sport.one"), hour + h, hour + 2 * h) }
        assertEquals(listOf("Weather Hour"), titles(schedule["news.one"]))
        assertEquals(listOf("Tennis Live"), titles(schedule["sport.one"]))
        // An empty list of ids gives an empty map.
        assertEquals(0, runBlocking { app.apiService.loadProgrammes(emptyList(), 0, Long.MAX_VALUE) }.size)
    }

    @Test
    fun searchByTitle() {
        assertNotNull(refresh())
        runBlocking {
            // Matching ignores case: "NEWS" finds both news titles. In the next line "news midday"
            // keeps only the title that has both words.
            assertEquals(listOf("Midday News", "Morning News"), titles(app.apiService.searchTitles(10, hour + 1, "NEWS")))
            assertEquals(listOf("Midday News"), titles(app.apiService.searchTitles(10, hour + 1, "news midday")))
        }
    }

    @Test
    fun malformedOrMissingFeedLeavesStoredGuide() {
        // The first refresh stores the guide. The broken and the missing feed then each give null.
        assertNotNull(refresh())
        assertNull(refresh(server.url("/broken.xml")))
        assertNull(refresh(server.url("/missing.xml")))
        val guide = runBlocking { app.apiService.loadProgrammes(listOf("news.one"), 0, Long.MAX_VALUE) }
        // The four news.one programmes from the first refresh are still stored.
        assertEquals(4, guide["news.one"]!!.size)
    }
}
