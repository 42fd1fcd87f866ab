package app.network

import android.util.Log
import okhttp3.Call
import java.io.File

/**
 * Runs the call and writes its body to [dest], stopping with DownloadTooLargeException once the
 * body (by its Content-Length or by the bytes read) passes [limitBytes]. A non-2xx answer throws
 * HttpException with its status code. [label] names the download in the log.
 */
fun downloadToFile(call: Call, dest: File, limitBytes: Long, label: String) {
    call.execute().use { response ->
        if (!response.isSuccessful) throw HttpException(response.request.url.toString(), response.code)
        val body = response.body!!
        if (body.contentLength() > limitBytes) throw DownloadTooLargeException(limitBytes)
        var total = 0L
        dest.outputStream().use { out ->
            body.byteStream().use { input ->
                val buffer = ByteArray(65_536)
                while (true) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    total += read
                    if (total > limitBytes) throw DownloadTooLargeException(limitBytes)
                    out.write(buffer, 0, read)
                }
            }
        }
        Log.i("Download", "$label: $total bytes")
    }
}
