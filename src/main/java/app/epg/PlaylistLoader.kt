package app.epg

import app.data.model.Playlist
import app.data.model.PlaylistType
import java.io.File
import util.ChannelKeys
import java.net.URLEncoder
import kotlin.jvm.internal.Ref

object PlaylistLoader {

    /**
     * Downloads the M3U playlist file and parses it directly into the database.
     * Does not accumulate all channels in memory — streams into the DB in batches.
     * Returns the number of channels read.
     */
    suspend fun load(
        playlist: Playlist,
        cacheDir: File,
        repository: PlaylistRepository,
        replace: Boolean
    ): Int {
        val playlistId = playlist.playlistId
        val path = when (playlist.type) {
            PlaylistType.M3U -> playlist.url
            // Missing credentials are sent as empty strings.
            PlaylistType.XTREAM -> xtreamUrl(
                playlist.url,
                playlist.username ?: "",
                playlist.password ?: ""
            )
            // Stalker playlists throw before any file is downloaded.
            PlaylistType.STALKER ->
                throw UnsupportedOperationException("Stalker portal support is not implemented yet")
        }
        // One cache file per playlist id; the finally block removes it even when download or
        // parsing throws.
        val localFile = File(cacheDir, "playlist_${playlistId}.m3u")

        return try {
            repository.downloader.download(path, localFile)
            val savedOrders = repository.orderDao.getOrders(playlistId)

            // Saved channel positions, keyed by group title and name, are passed to the parser in
            // saved order.
            val channelMap = LinkedHashMap<String, Int>(savedOrders.size)
            for (item in savedOrders) {
                channelMap[ChannelKeys.make(item.groupTitle, item.name)] = item.position
            }

            val channelCount = Ref.IntRef()
            val epgUrlHolder = Ref.ObjectRef<String?>()
            // Parsing and every database write of the load run inside one transaction.
            repository.transactionRunner.runInTransaction {
                M3uPlaylistParser.parse(
                    localFile, channelCount, replace, repository, playlist, epgUrlHolder, channelMap
                )
            }
            channelCount.element
        } finally {
            localFile.delete()
        }
    }

    /**
     * Builds the M3U download address of an Xtream Codes server.
     */
    private fun xtreamUrl(server: String, username: String, password: String): String =
        server.trimEnd('/') + "/get.php?username=" + URLEncoder.encode(username, "UTF-8") +
            "&password=" + URLEncoder.encode(password, "UTF-8") + "&type=m3u_plus&output=ts"
}
