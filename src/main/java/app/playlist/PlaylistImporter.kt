/*
 * Turns a playlist import attempt into feedback on the add-playlist form. importPlaylist runs the
 * app-level import and, on success, shows the channel and group counts on the status line and in a
 * toast before finishing the activity. Any other exception, except cancellation, goes to
 * classifyFailureToStatus. That function first picks an ImportFailure kind from the exception
 * type, the HTTP status, the source type and the current connectivity, then maps that kind to a
 * localized string.
 */
package app.playlist

import app.data.model.Playlist
import app.data.model.PlaylistType
import app.epg.PlaylistParseException
import app.network.DownloadTooLargeException
import app.network.HttpException
import com.elrizo.tv.ElriZoApp
import com.elrizo.tv.R
import com.elrizo.tv.ui.playlist.AddPlaylistActivity
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.widget.Toast
import java.io.InterruptedIOException
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import javax.net.ssl.SSLException

/**
 * Classifies an import failure and returns the status line describing
 * it. Network-level failures are reported as "offline" when the active
 * network has no internet capability.
 */
private fun AddPlaylistActivity.classifyFailureToStatus(failure: Exception): String {
    val isXtream = sourceType == PlaylistType.XTREAM
    val cm = getSystemService(ConnectivityManager::class.java)
    // With no ConnectivityManager, internet is assumed present, so network errors keep their
    // specific message instead of being reported as offline.
    val hasInternet = if (cm == null) {
        true
    } else {
        // Internet counts as present only when an active network exists and its capabilities
        // include NET_CAPABILITY_INTERNET; a null network or null capabilities gives false.
        val network = cm.activeNetwork
        network != null &&
            cm.getNetworkCapabilities(network)?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
    }

    // Branches are checked top to bottom, so a SocketTimeoutException, being an
    // InterruptedIOException, reports TIMEOUT whatever the connectivity.
    val kind = when (failure) {
        is PlaylistParseException -> ImportFailure.EMPTY
        is DownloadTooLargeException -> ImportFailure.TOO_LARGE
        // HTTP-status flavoured failures (status code via HttpException).
        is HttpException -> when (failure.statusCode) {
            // A 401 or 403 on an Xtream source means a login problem, while the same codes on an
            // M3U source get the generic refused message.
            401, 403 -> if (isXtream) ImportFailure.WRONG_LOGIN else ImportFailure.REFUSED
            404, 410 -> ImportFailure.NOT_FOUND
            else -> ImportFailure.HTTP
        }
        is UnknownHostException -> if (hasInternet) ImportFailure.HOST_NOT_FOUND else ImportFailure.OFFLINE
        is ConnectException,
        is NoRouteToHostException -> if (hasInternet) ImportFailure.CANT_CONNECT else ImportFailure.OFFLINE
        is InterruptedIOException -> ImportFailure.TIMEOUT
        is SSLException -> ImportFailure.SECURE_CONNECTION
        is IllegalArgumentException -> ImportFailure.BAD_ADDRESS
        else -> if (hasInternet) ImportFailure.OTHER else ImportFailure.OFFLINE
    }

    return when (kind) {
        ImportFailure.EMPTY -> getString(R.string.status_no_channels)
        // The limit is shown in whole mebibytes by integer division, e.g. 52428800 / 1048576 = 50;
        // the cast holds because only DownloadTooLargeException yields TOO_LARGE.
        ImportFailure.TOO_LARGE -> getString(
            R.string.status_download_too_large,
            ((failure as DownloadTooLargeException).limitBytes / 1048576).toInt()
        )
        // These HttpException casts hold because WRONG_LOGIN, REFUSED, NOT_FOUND and HTTP are
        // chosen only in the HttpException branch.
        ImportFailure.WRONG_LOGIN -> getString(R.string.status_wrong_login, (failure as HttpException).statusCode)
        ImportFailure.REFUSED -> getString(R.string.status_401_403, (failure as HttpException).statusCode)
        ImportFailure.NOT_FOUND -> getString(R.string.status_404_410, (failure as HttpException).statusCode)
        ImportFailure.HTTP -> getString(R.string.status_http_other, (failure as HttpException).statusCode)
        ImportFailure.HOST_NOT_FOUND -> getString(R.string.status_no_resolve)
        ImportFailure.OFFLINE -> getString(R.string.status_no_internet)
        ImportFailure.CANT_CONNECT -> getString(R.string.status_refused)
        ImportFailure.TIMEOUT -> getString(R.string.status_timeout)
        ImportFailure.SECURE_CONNECTION -> getString(R.string.status_ssl)
        ImportFailure.BAD_ADDRESS -> getString(R.string.status_malformed_url)
        ImportFailure.OTHER -> getString(R.string.status_other)
    }
}

/**
 * Imports the playlist.
 * On success: shows the channel/group summary and closes the form.
 *
 * On failure: shows a self-explanatory line on screen via
 * classifyFailureToStatus and leaves the form open.
 */
suspend fun AddPlaylistActivity.importPlaylist(playlist: Playlist) {
    try {
        val app = application as ElriZoApp
        // The returned summary supplies the channel and group counts formatted into the success
        // line.
        val summary = app.importPlaylist(playlist, cacheDir)
        val msg = getString(R.string.status_success, summary.channels, summary.groups)
        binding.statusText.text = msg
        Toast.makeText(this@importPlaylist, msg, Toast.LENGTH_LONG).show()
        // The form closes only on success, after the status text and toast are set.
        finish()
    } catch (c: CancellationException) {
        // CancellationException must be re-thrown so cancellation
        // propagates through structured concurrency.
        throw c
    } catch (e: Exception) {
        // The form stays open: setSaving(false) is called and focus returns to the save button so
        // the user can retry.
        binding.statusText.text = classifyFailureToStatus(e)
        setSaving(false)
        binding.saveButton.requestFocus()
    }
}

/** The kinds of import failure, each with its own status line. */
private enum class ImportFailure {
    /**
     * Chosen for PlaylistParseException and shown as the no-channels message.
     */
    EMPTY,
    TOO_LARGE,
    WRONG_LOGIN,
    REFUSED,
    NOT_FOUND,
    HTTP,
    HOST_NOT_FOUND,
    /**
     * Covers unresolved hosts, failed connections and unclassified errors whenever no internet
     * capability is detected.
     */
    OFFLINE,
    CANT_CONNECT,
    TIMEOUT,
    SECURE_CONNECTION,
    BAD_ADDRESS,
    OTHER
}
