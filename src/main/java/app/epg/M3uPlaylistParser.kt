package app.epg

import app.data.model.Channel
import app.data.model.Playlist
import app.db.KeyIndex
import app.parse.M3uParser
import java.io.File
import kotlin.jvm.internal.Ref

/**
 * Reads a downloaded M3U playlist file into the database and updates the playlist record.
 */
object M3uPlaylistParser {

    /**
     * Parses the M3U playlist file, counting the stored channels in [channelCount].
     */
    suspend fun parse(
        file: File,
        channelCount: Ref.IntRef,
        replace: Boolean,
        repository: PlaylistRepository,
        playlist: Playlist,
        epgUrlHolder: Ref.ObjectRef<String?>,
        channelMap: LinkedHashMap<String, Int>
    ) {
        // The reader stays open only while the batches are inserted, then closes before the checks
        // below.
        file.bufferedReader().use { reader ->
            val channelFactory = ChannelDraftMapper(KeyIndex(), playlist, channelMap)
            // Channels are streamed from the file and stored in chunks of 500
            val batches = M3uParser.parse(reader) { header -> epgUrlHolder.element = header }
                .mapIndexed { index, entry -> channelFactory.invoke(index, entry) as Channel }
                .onEach { channelCount.element++ }
                .chunked(500)
            repository.channelDao.insertBatches(playlist.playlistId, batches)
        }
        // The count grows as entries are mapped, so a file with no entries fails here after the
        // insert call.
        if (channelCount.element == 0) {
            throw PlaylistParseException("The playlist has no channels")
        }

        // Only a replacing load rewrites the stored playlist fields from playlist.
        if (replace) {
            repository.playlistDao.updatePlaylist(
                playlist.name,
                playlist.type,
                playlist.url,
                playlist.username,
                playlist.password,
                playlist.epgUrl,
                playlist.playlistId
            )
        }
        // The EPG address read from the file header is applied only when none is set.
        val epgUrl = epgUrlHolder.element
        if (playlist.epgUrl.isNullOrBlank() && epgUrl != null) {
            repository.playlistDao.updateEpgUrl(playlist.playlistId, epgUrl)
        }

        repository.playlistDao.updateLastRefreshed(
            System.currentTimeMillis(), playlist.playlistId
        )
    }
}
