/*
 * Exercises the add and edit playlist form under Robolectric against a local IptvServer: tests
 * fill the binding's inputs, press save and read back the status line, the progress view and the
 * playlist the repository stored. Saving runs in the background, so save polls until the activity
 * finishes, which marks success, or re-enables its save button, which marks a failure. When a
 * playlist is already stored, the form opens in edit mode with its fields filled. The edit and
 * delete tests rely on this: they save once and then open a new form. stop closes and clears the
 * database singleton between tests.
 */
package com.elrizo.tv.ui.playlist

import android.content.DialogInterface
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.data.model.Playlist
import app.data.model.PlaylistType
import com.elrizo.tv.ElriZoApp
import com.elrizo.tv.data.db.MuskDatabase
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.IptvServer

@RunWith(RobolectricTestRunner::class)
class AddPlaylistActivityTest {
    private val server = IptvServer.start(0)
    private val app get() = RuntimeEnvironment.getApplication() as ElriZoApp

    @After
    fun stop() {
        server.stop()
        MuskDatabase.instance?.close()
        MuskDatabase.instance = null
    }

    private fun open(): AddPlaylistActivity {
        val activity = Robolectric.buildActivity(AddPlaylistActivity::class.java).setup().get()
        // When a playlist is stored, the form loads it in the background, and the wait holds until
        // editingPlaylist is set so the fields are filled before the test edits them. When none is
        // stored, it returns at once.
        idle { stored() == null || activity.editingPlaylist != null }
        return activity
    }

    // Runs the main looper until the background work the form started has come back to it.
    private fun idle(done: () -> Boolean) {
        // Gives up after 10 s of real time without failing; the caller's next assertion then
        // reports what did not happen.
        val deadline = System.currentTimeMillis() + 10_000
        do {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        } while (!done() && System.currentTimeMillis() < deadline)
    }

    private fun save(activity: AddPlaylistActivity): String {
        activity.binding.saveButton.performClick()
        // The save button stays disabled while a save runs. Finishing means success; the button
        // coming back on means the form reported a failure and stayed open.
        idle { activity.isFinishing || activity.binding.saveButton.isEnabled }
        return activity.binding.statusText.text.toString()
    }

    /**
     * Takes the first stored playlist, the only one these tests create; null when none is stored.
     */
    private fun stored(): Playlist? = runBlocking { app.repository.getFirstPlaylist() }

    // Opens the form, fills it in and saves.
    private fun saveWith(edit: (AddPlaylistActivity) -> Unit): String {
        // A new form each time, so in edit mode it starts from what the last save stored.
        val activity = open()
        edit(activity)
        return save(activity)
    }

    @Test
    fun addsM3uPlaylist() {
        val activity = open()
        activity.binding.nameInput.setText("Home")
        // The spaces around the URL are trimmed before saving, as the stored URL below shows.
        activity.binding.urlInput.setText(" " + server.url("/playlist.m3u") + " ")
        activity.binding.saveButton.performClick()
        // Checked straight after the click, before the looper runs: the progress view and loading
        // text are set synchronously.
        assertEquals(View.VISIBLE, activity.binding.progress.visibility)
        assertEquals("Loading channels…", activity.binding.statusText.text.toString())
        // The counts come from the served playlist.
        assertEquals("Loaded 6 channels in 4 groups", save(activity))
        assertTrue(activity.isFinishing)
        val playlist = stored()!!
        assertEquals("Home", playlist.name)
        assertEquals(PlaylistType.M3U, playlist.type)
        assertEquals(server.url("/playlist.m3u"), playlist.url)
        // With no EPG URL typed, the playlist's own x-tvg-url is kept.
        assertEquals(server.url("/guide.xml"), playlist.epgUrl)
        assertEquals(4, runBlocking { app.repository.getGroupTitles(playlist.playlistId) }.size)
    }

    @Test
    fun addsXtreamPlaylist() {
        val activity = open()
        activity.binding.xtreamButton.performClick()
        assertEquals(View.VISIBLE, activity.binding.usernameInput.visibility)
        assertEquals("Server address, e.g. http://provider.tv:8080", activity.binding.urlInput.hint.toString())
        // Typed without a scheme and ending in a slash; it is stored equal to server.url("/").
        activity.binding.urlInput.setText("127.0.0.1:${server.port()}/")
        // The surrounding spaces are trimmed from the user name, as the stored value shows.
        activity.binding.usernameInput.setText(" viewer ")
        activity.binding.passwordInput.setText("s3cret")
        activity.binding.epgInput.setText(server.url("/guide.xml?source=typed"))
        assertEquals("Loaded 6 channels in 4 groups", save(activity))
        val playlist = stored()!!
        // A typed EPG URL is stored with the new playlist.
        assertEquals(server.url("/guide.xml?source=typed"), playlist.epgUrl)
        assertEquals(PlaylistType.XTREAM, playlist.type)
        // With the name left empty, the playlist gets this default name.
        assertEquals("My playlist", playlist.name)
        assertEquals(server.url("/"), playlist.url)
        assertEquals("viewer", playlist.username)
        assertEquals("s3cret", playlist.password)
    }

    @Test
    fun formReportsMistakesAndStaysOpen() {
        val activity = open()
        // A URL of blanks only counts as no URL. The form reports it without starting any work, so
        // no progress shows.
        activity.binding.urlInput.setText("   ")
        activity.binding.saveButton.performClick()
        assertEquals("Enter the playlist URL", activity.binding.statusText.text.toString())
        assertEquals(View.GONE, activity.binding.progress.visibility)

        activity.binding.urlInput.setText(server.url("/empty.m3u"))
        // The file is served but holds no channels.
        assertEquals("The file holds no channels: check that the URL points to an M3U playlist", save(activity))

        activity.binding.xtreamButton.performClick()
        activity.binding.urlInput.setText(server.url(""))
        activity.binding.usernameInput.setText("viewer")
        activity.binding.passwordInput.setText("wrong")
        // The server answers these credentials with HTTP 401, and the code appears in the message.
        assertEquals("Wrong user name or password (HTTP 401)", save(activity))

        // Robolectric's network has no internet capability: a refused connection reads as offline
        // until the network gains it.
        activity.binding.urlInput.setText(IptvServer.start(0).apply { stop() }.url(""))
        assertEquals("No internet connection", save(activity))
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        val internet = ShadowNetworkCapabilities.newInstance()
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        // Gives the active network the internet capability, so the same refused connection now
        // reads as a server problem.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, internet)
        assertEquals("Could not connect to the server", save(activity))

        // After every failure, the form stays open and re-enabled with no progress shown, and
        // nothing was stored.
        assertTrue(!activity.isFinishing && activity.binding.saveButton.isEnabled)
        assertEquals(View.GONE, activity.binding.progress.visibility)
        assertNull(stored())
    }

    @Test
    fun editsStoredPlaylistAndKeepsEpgRule() {
        // Saved with no name, so it holds the default name checked below.
        saveWith { it.binding.urlInput.setText(server.url("/playlist.m3u")) }
        val first = stored()!!
        val custom = server.url("/custom.xml")
        val activity = open()
        assertEquals("My playlist", activity.binding.nameInput.text.toString())
        assertEquals(first.url, activity.binding.urlInput.text.toString())
        assertEquals(first.epgUrl, activity.binding.epgInput.text.toString())
        // Shown when the form edits a stored playlist; the delete test uses it.
        assertEquals(View.VISIBLE, activity.binding.actionButton.visibility)
        activity.binding.nameInput.setText("Renamed")
        activity.binding.epgInput.setText(custom)
        assertEquals("Loaded 6 channels in 4 groups", save(activity))
        val renamed = stored()!!
        // The id is unchanged: editing updates the stored playlist instead of adding one.
        assertEquals(listOf(first.playlistId, "Renamed", first.url, custom),
            listOf(renamed.playlistId, renamed.name, renamed.url, renamed.epgUrl))

        // The same URL keeps the stored EPG URL; a new URL with the EPG field left as it was drops
        // it, so the playlist's own x-tvg-url takes its place.
        saveWith { it.binding.nameInput.setText("Again") }
        assertEquals(custom, stored()!!.epgUrl)
        // Only the URL changes here; the EPG field keeps the custom URL the form was filled with.
        saveWith { it.binding.urlInput.setText(server.url("/playlist.m3u?v=2")) }
        val edited = stored()!!
        assertEquals(first.playlistId, edited.playlistId)
        assertEquals(server.url("/playlist.m3u?v=2"), edited.url)
        assertEquals(server.url("/guide.xml"), edited.epgUrl)
    }

    @Test
    fun deletesStoredPlaylistOnceConfirmed() {
        saveWith { it.binding.urlInput.setText(server.url("/playlist.m3u")) }
        val playlist = stored()!!
        val activity = open()
        // The first press asks; Cancel keeps the playlist and the form.
        activity.binding.actionButton.performClick()
        // The first press only asks; ShadowDialog returns the dialog it raised.
        val ask = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Delete this playlist and its channels?", ask.findViewById<TextView>(android.R.id.message)!!.text.toString())
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(!ask.isShowing && !activity.isFinishing && stored() != null)

        activity.binding.actionButton.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Deletion runs in the background and finishes the form when done.
        idle { activity.isFinishing }
        assertTrue(activity.isFinishing)
        assertNull(stored())
        // The playlist's groups are removed along with it.
        assertEquals(emptyList<String>(), runBlocking { app.repository.getGroupTitles(playlist.playlistId) })
    }
}
