package app.epg

import app.network.HttpException
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File

/**
 * Downloads a playlist address straight to a file.
 */
class PlaylistDownloader(private val client: OkHttpClient) {

    // An address OkHttp can't parse throws IllegalArgumentException; a non-2xx answer throws
    // HttpException with its status code.
    fun download(url: String, dest: File) {
        val request = Request.Builder().url(url).build()
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw HttpException(url, response.code)
            val body = response.body!!
            dest.outputStream().use { out -> body.byteStream().use { it.copyTo(out) } }
        }
    }
}
