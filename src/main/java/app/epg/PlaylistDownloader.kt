package app.epg

import app.network.downloadToFile
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File

/**
 * Downloads a playlist address to a file through the app's size-limited download.
 */
class PlaylistDownloader(private val client: OkHttpClient) {

    // An address OkHttp can't parse throws IllegalArgumentException; a non-2xx answer throws
    // HttpException with its status code, and a body over 150 MB DownloadTooLargeException.
    fun download(url: String, dest: File) {
        val request = Request.Builder().url(url).build()
        downloadToFile(client.newCall(request), dest, LIMIT_BYTES, "Playlist")
    }

    companion object {
        // Shown to the user as 150 MB.
        const val LIMIT_BYTES = 157_286_400L
    }
}
