package app.epg

import android.app.Application
import app.data.model.Playlist
import app.data.model.PlaylistType
import com.elrizo.tv.data.db.MuskDatabase
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PlaylistRepositoryTest {

    private val m3u = """
        #EXTM3U url-tvg="http://127.0.0.1/guide.xml"
        #EXTINF:-1 tvg-id="One.uk" tvg-logo="http://logo/1.png" group-title="News" tvg-chno="7" catchup="default" catchup-days="3" catchup-source="?utc={utc}",News One
        http://127.0.0.1/one.m3u8
        #EXTINF:-1 tvg-id="Two.uk" group-title="Sport",Sport Two
        http://127.0.0.1/two.m3u8
        #EXTINF:-1 group-title="News",News One
        http://127.0.0.1/one-b.m3u8
    """.trimIndent()

    // Serves the temp files over HTTP, as the provider would.
    private fun serve(files: Map<String, File>, block: (String) -> Unit) {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        files.forEach { (path, file) ->
            server.createContext(path) { ex ->
                val bytes = file.readBytes()
                ex.sendResponseHeaders(200, bytes.size.toLong())
                ex.responseBody.use { it.write(bytes) }
            }
        }
        server.start()
        try {
            block("http://127.0.0.1:${server.address.port}")
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun importsM3uFileAndReadsChannelsByGroup() {
        val context = RuntimeEnvironment.getApplication()
        val database = MuskDatabase.getInstance(context)
        val repository = PlaylistRepository(
            database.playlistDao(), database.channelDao(), database.favoriteDao(),
            database.hiddenChannelDao(), database.channelOrderDao(),
            PlaylistDownloader(OkHttpClient()), RoomTransactionRunner(database),
        )
        val good = File.createTempFile("playlist", ".m3u").apply { writeText(m3u) }
        val bad = File.createTempFile("broken", ".m3u").apply { writeText("<html>not a playlist</html>") }
        serve(mapOf("/good.m3u" to good, "/bad.m3u" to bad)) { base ->
            runBlocking {
                val playlist = Playlist(0, "Test", PlaylistType.M3U, "$base/good.m3u", null, null, null, 0)
                val (id, count) = repository.savePlaylist(playlist, context.cacheDir)
                assertEquals(3, count)
                assertEquals(listOf("News", "Sport"), repository.getGroupTitles(id))
                val news = repository.channelDao.getChannelsByGroup(id, "News")
                assertEquals(listOf("News One", "News One"), news.map { it.name })
                val first = news[0]
                assertEquals("one.uk", first.tvgId)
                assertEquals("http://logo/1.png", first.logoUrl)
                assertEquals(7, first.number)
                assertEquals(3, first.catchupDays)
                assertEquals("default", first.catchupType)
                assertEquals("?utc={utc}", first.catchupSource)
                assertEquals("News\u001fNews One", first.channelKey)
                assertEquals("News\u001fNews One\u001f2", news[1].channelKey)
                assertEquals(3, news[1].number)
                assertEquals("http://127.0.0.1/guide.xml", repository.getAllPlaylists()!!.epgUrl)

                // Hidden channels and a saved group order, by playlist.
                repository.updateHiddenChannels(id, listOf(news[1]), true)
                assertEquals(setOf(news[1].channelKey), repository.getHiddenChannelKeys(id))
                repository.transactionRunner.runInTransaction {
                    ChannelListSaver.saveChannels(repository, news.reversed(), id, "News")
                }
                assertEquals(news.reversed().map { it.id }, repository.channelDao.getChannelsByGroup(id, "News").map { it.id })

                // A second save reuses the stored playlist; a file with no entries fails.
                try {
                    val broken = Playlist(0, "Test", PlaylistType.M3U, "$base/bad.m3u", null, null, null, 0)
                    repository.savePlaylist(broken, context.cacheDir)
                    fail("no PlaylistParseException")
                } catch (e: PlaylistParseException) {
                }
                assertEquals(id, repository.getAllPlaylists()!!.playlistId)

                repository.clearPlaylistData(id)
                assertNull(repository.getAllPlaylists())
                assertEquals(emptyList<String>(), repository.getGroupTitles(id))
            }
        }
    }
}
