/*
 * Drives MainActivity under Robolectric through its option menu, group context menu and list
 * modes, then reads back the screen, toasts, started activities and the repository. Key events are
 * sent through the window's view root. Each test imports a playlist served by a local IptvServer
 * and opens the activity. Loading and saving run off the main thread, so idle polls the main
 * looper until a condition holds. The app's database singleton carries state between steps: stop
 * closes and clears it, and restart builds a second activity over the same data to check what
 * persists.
 */
package com.elrizo.tv.ui.main

import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.test.platform.app.InstrumentationRegistry
import app.ui.actions.UpdateStateListener
import app.update.UpdateAvailable
import app.update.UpdateManifest
import android.view.InputEvent
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import app.data.model.Playlist
import app.data.model.PlaylistType
import app.guide.adapter.ChannelListMode
import app.ui.actions.GroupCategory
import com.elrizo.tv.ElriZoApp
import com.elrizo.tv.R
import com.elrizo.tv.data.db.MuskDatabase
import com.elrizo.tv.ui.playlist.AddPlaylistActivity
import com.elrizo.tv.ui.search.SearchActivity
import com.elrizo.tv.ui.settings.SettingsActivity
import kotlinx.coroutines.runBlocking
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowViewRootImpl
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import stubs.IptvServer
import util.ChannelKeys

@RunWith(RobolectricTestRunner::class)
class MenuTest {
    /**
     * JUnit builds the class once per test, so each test gets its own server; stop shuts it down
     * afterwards.
     */
    private val server = IptvServer.start(0)
    /**
     * Read on each use, so it gives the application of the test being run.
     */
    private val app get() = RuntimeEnvironment.getApplication() as ElriZoApp

    @After
    fun stop() {
        server.stop()
        // Closing and clearing the singleton makes the next test open its own database instead of
        // reusing this closed one, which holds this test's playlists and favourites.
        MuskDatabase.instance?.close()
        MuskDatabase.instance = null
    }

    private fun open(file: String): MainActivity {
        // The import runs to completion before the activity starts, so the activity finds the
        // stored playlist when it is created; id 0 leaves the repository to assign one.
        runBlocking { app.importPlaylist(Playlist(0, "Home", PlaylistType.M3U, server.url(file), null, null, null, 0), app.cacheDir) }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        // Channels load in the background; without this wait, focusList and later key presses
        // would act on an empty list.
        idle { activity.channels.isNotEmpty() }
        activity.focusList()
        return activity
    }

    private fun idle(done: () -> Boolean) {
        // Polls in real time. Each pass sleeps 20 ms so background threads can progress, then runs
        // the tasks queued on the main looper. The do-while makes at least one pass even when done
        // is already true. On timeout it returns quietly, so the caller's next assertion reports
        // the failure.
        val deadline = System.currentTimeMillis() + 10_000
        do {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        } while (!done() && System.currentTimeMillis() < deadline)
    }

    private fun MainActivity.press(vararg keyCodes: Int) {
        // The decor view's parent is the window's view root, so events sent there take the same
        // dispatch path as a remote's keys, focus handling included. The root is told the window
        // has focus before any key is sent.
        val root = window.decorView.parent
        (Shadow.extract(root) as ShadowViewRootImpl).callWindowFocusChanged(true)
        // Each code becomes a down event and then an up event. The looper runs after each, so
        // handlers acting on either edge, and what they post, finish before the next key.
        for (code in keyCodes) for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) {
            ReflectionHelpers.callInstanceMethod<Any>(root, "dispatchInputEvent", ClassParameter.from(InputEvent::class.java, KeyEvent(action, code)))
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    // Focuses the selected channel row, as the user's D-pad leaves it.
    private fun MainActivity.focusList() {
        // Running the looper after the focus request lets anything the focus change posted run
        // before the next key press.
        focusView()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Menu rows in display order; index 0 can be a non-focusable heading such as the channel name,
     * which choose skips.
     */
    private fun MainActivity.rows() = (0 until binding.menuItems.childCount).map { binding.menuItems.getChildAt(it) }

    // Focuses the menu row [text] and presses Enter on it.
    private fun MainActivity.choose(text: String) {
        // Only focusable rows with exactly this text match. When the menu lacks the entry, first
        // throws NoSuchElementException and the test fails here.
        rows().first { it.isFocusable && (it as TextView).text.toString() == text }.requestFocus()
        press(KeyEvent.KEYCODE_DPAD_CENTER)
    }

    private fun MainActivity.openCategory(title: String) {
        // loadJob?.isCompleted != false is true when there is no job or it has finished, so the
        // selection starts only after any earlier load has ended.
        idle { loadJob?.isCompleted != false }
        selectCategory(categories.first { categoryTitle(it) == title })
        // A changed title confirms the selection took effect. The next wait lets the channel load
        // it started finish, so names reads the new category's list.
        idle { binding.categoryTitle.text.toString() == title }
        idle { loadJob?.isCompleted != false }
    }

    private fun MainActivity.names() = channels.map { it.name }

    @Test
    fun menuKeyOpensTheMenuWhoseEntriesDoTheirJobs() {
        val activity = open("/playlist.m3u")
        // Center first acts on the focused channel, then Menu opens the panel for it.
        activity.press(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_MENU)
        assertEquals(View.VISIBLE, activity.binding.menuPanel.visibility)
        assertEquals("News One", (activity.rows()[0] as TextView).text.toString())
        // Focus wraps round: Up on the first action row goes to the last.
        activity.press(KeyEvent.KEYCODE_DPAD_UP)
        assertEquals("Settings", (activity.window.decorView.findFocus() as TextView).text.toString())
        // Choosing an entry also closes the panel, as the next line checks.
        activity.choose("Add to favourites")
        assertEquals(View.GONE, activity.binding.menuPanel.visibility)
        activity.openCategory("Favourites")
        assertEquals(listOf("News One"), activity.names())
        activity.focusList()
        activity.press(KeyEvent.KEYCODE_MENU)
        activity.choose("Remove from favourites")
        // Read from the repository because the removal is saved off the main thread; it is polled
        // until the change lands.
        val favourites = { runBlocking { app.repository.getFavorites(activity.playlist!!.playlistId) } }
        idle { favourites().isEmpty() }
        assertEquals(emptyList<String>(), favourites())
        // Each pass reopens the menu because choosing an entry closes it. nextStartedActivity
        // returns and removes the oldest started intent, so each check sees the screen its own
        // entry launched.
        for ((entry, screen) in listOf("Search" to SearchActivity::class, "Settings" to SettingsActivity::class, "Add playlist" to AddPlaylistActivity::class)) {
            activity.press(KeyEvent.KEYCODE_MENU)
            activity.choose(entry)
            assertEquals(screen.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun clearHistoryKeepsThePlayingChannel() {
        val activity = open("/playlist.m3u")
        // Center plays the first channel, Down moves to the second and Center plays that one, so
        // both are in the history and News Two is playing.
        activity.press(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)
        activity.openCategory("Recently watched")
        assertEquals(setOf("News One", "News Two"), activity.names().toSet())
        activity.press(KeyEvent.KEYCODE_MENU)
        activity.choose("Clear history")
        // Switching away and back makes the history category load again after the clear.
        activity.openCategory("All channels")
        activity.openCategory("Recently watched")
        assertEquals(listOf("News Two"), activity.names())
    }

    @Test
    fun groupContextMenuSortsAndHides() {
        val activity = open("/films.m3u")
        activity.openCategory("Films")
        // The served file's order, before any sorting.
        assertEquals(listOf("Zeta Film", "Alpha Film", "Mid Film"), activity.names())
        activity.focusList()
        // ChannelOrderCheck opens it from the category list's long press.
        activity.showContextMenu(activity.currentGroup!!, false, false, null)
        activity.choose("Sort A to Z")
        // The sort is saved in the background; the toast marks its end.
        idle { ShadowToast.getTextOfLatestToast() == "Updated" }
        activity.openCategory("Films")
        assertEquals(listOf("Alpha Film", "Mid Film", "Zeta Film"), activity.names())
        // The sorted order is stored as a channel order for the group, not only shown on screen.
        assertEquals(true, runBlocking { app.repository.hasChannelOrder(activity.playlist!!.playlistId, "Films") })
        activity.focusList()
        activity.showContextMenu(activity.currentGroup!!, false, true, null)
        activity.choose("Hide group")
        // Hiding the group being shown moves the screen back to All channels.
        idle { activity.binding.categoryTitle.text.toString() == "All channels" }
        assertFalse(activity.categories.any { it == GroupCategory("Films") })
        assertEquals("Group hidden", ShadowToast.getTextOfLatestToast())
        // It stays hidden after a restart, until another group's menu shows the hidden groups again.
        val again = restart(activity)
        assertFalse(again.categories.any { it == GroupCategory("Films") })
        // Another group's menu is used because Films is no longer listed to open one from.
        again.showContextMenu(GroupCategory("Talk"), false, false, null)
        again.choose("Show hidden groups")
        idle { again.categories.any { it == GroupCategory("Films") } }
        assertTrue(again.categories.any { it == GroupCategory("Films") })
    }

    @Test
    fun reorderModeMovesTheSelectedChannel() {
        val activity = open("/films.m3u")
        activity.openCategory("Films")
        activity.focusList()
        activity.showContextMenu(activity.currentGroup!!, false, false, null)
        activity.choose("Move channels")
        // Waits until the list adapter reports REORDER before moving anything.
        idle { activity.channelData.mode == ChannelListMode.REORDER }
        // With the first row selected, Down moves Zeta Film one place down, swapping it with Alpha
        // Film, as the next line checks.
        activity.press(KeyEvent.KEYCODE_DPAD_DOWN)
        assertEquals(listOf("Alpha Film", "Zeta Film", "Mid Film"), activity.channelData.channels.map { it.name })
        assertEquals(true, activity.orderChanged)
        // The moved row shows the moving mark.
        val row = activity.binding.channelRecycler.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.marker)!!.visibility)
        // Back leaves the mode and saves the order, which stays after a restart.
        activity.press(KeyEvent.KEYCODE_BACK)
        idle { ShadowToast.getTextOfLatestToast() == "Updated" }
        // A fresh activity over the same database shows whether the saved order persists.
        val again = restart(activity)
        again.openCategory("Films")
        assertEquals(listOf("Alpha Film", "Zeta Film", "Mid Film"), again.names())
    }

    private fun MainActivity.clickRow(position: Int) {
        // The position must have a laid-out holder; the click goes through the row's own listener,
        // then the looper runs what it posted.
        binding.channelRecycler.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun favouriteMarkingModeMarksTheClickedRowInsteadOfPlaying() {
        val activity = open("/films.m3u")
        activity.openCategory("Films")
        activity.showContextMenu(activity.currentGroup!!, false, false, null)
        activity.choose("Choose favourites")
        idle { activity.channelData.mode == ChannelListMode.FAVORITES }
        // Row 1 is Alpha Film in the file's order. In this mode the click marks it instead of
        // starting playback, which the null current channel confirms.
        activity.clickRow(1)
        val favourites = { runBlocking { app.repository.getFavorites(activity.playlist!!.playlistId) } }
        idle { favourites().isNotEmpty() }
        assertEquals(null, activity.playback.currentChannel())
        // Favourites are stored as ChannelKeys keys, so the expected value is built the same way
        // from the clicked channel.
        assertEquals(listOf(ChannelKeys.keyOf(activity.channels[1])), favourites())
        // Right marks the whole list (KeyDispatcher's mark branch).
        activity.focusList()
        activity.press(KeyEvent.KEYCODE_DPAD_RIGHT)
        // Polled until all three channels of the group are stored as favourites.
        idle { favourites().size == 3 }
        // Back leaves the marking mode before the Favourites category is opened.
        activity.press(KeyEvent.KEYCODE_BACK)
        activity.openCategory("Favourites")
        // Compared as sets because the order is not what is being checked.
        assertEquals(setOf("Zeta Film", "Alpha Film", "Mid Film"), activity.names().toSet())
    }

    @Test
    fun visibilityModeListsHiddenChannelsAndShowsThemAgain() {
        val activity = open("/films.m3u")
        activity.openCategory("Films")
        activity.focusList()
        activity.press(KeyEvent.KEYCODE_MENU)
        // With the list focused on its first row, Hide channel hides Zeta Film, leaving the other
        // two.
        activity.choose("Hide channel")
        idle { activity.names() == listOf("Alpha Film", "Mid Film") }
        activity.showContextMenu(activity.currentGroup!!, false, false, null)
        activity.choose("Show or hide channels")
        // This mode lists the hidden channel along with the rest, in the file's order.
        idle { activity.names().size == 3 }
        assertEquals(listOf("Zeta Film", "Alpha Film", "Mid Film"), activity.names())
        // Clicking the hidden row shows it again, so the repository's hidden keys become empty.
        activity.clickRow(0)
        idle { runBlocking { app.repository.getHiddenChannelKeys(activity.playlist!!.playlistId) }.isEmpty() }
        activity.press(KeyEvent.KEYCODE_BACK)
        // Back leaves the mode and reloads the list; the wait covers both.
        idle { activity.channelData.mode == null && activity.loadJob?.isCompleted != false }
        assertEquals(listOf("Zeta Film", "Alpha Film", "Mid Film"), activity.names())
    }

    @Test
    fun aMandatoryUpdateHoldsPlaybackAndOffersTheUpdate() {
        val activity = open("/playlist.m3u")
        // Center starts playback, so the test can see it held once the update arrives.
        activity.press(KeyEvent.KEYCODE_DPAD_CENTER)
        val manifest = UpdateManifest(999, "9.9", 21, server.url("/a.apk"), "0".repeat(64), 1, "", true, 999, null)
        // The listener is called directly with an UpdateAvailable event. runBlocking waits for
        // emit to return, and the looper is then run so the dialog shows.
        runBlocking { UpdateStateListener(activity, 0).emit(UpdateAvailable(manifest)) }
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Playback is held: there is no player holder while the dialog is up.
        assertEquals(null, activity.playback.playerHolder)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(SettingsActivity::class.java.name, started.component!!.className)
        // The positive button opens Settings with startUpdate set to true.
        assertTrue(started.getBooleanExtra("startUpdate", false))
    }

    // The update banner stays under the menu, on the main screen and in fullscreen.
    @Test
    @Config(qualifiers = "w960dp-h540dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun menuEntriesStayWholeOverTheUpdateBanner() {
        // Leaving touch mode lets key presses move focus among views, as on a remote.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        val activity = open("/playlist.m3u")
        // The splash, in the banner's colour, hides after 8 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8))
        val manifest = UpdateManifest(999, "9.9", 21, server.url("/a.apk"), "0".repeat(64), 1, "", false, 1, null)
        runBlocking { UpdateStateListener(activity, 0).emit(UpdateAvailable(manifest)) }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Update available: open Settings", (activity.binding.updateBanner as TextView).text.toString())
        // The banner's colour, which no pixel of a menu row may have.
        val banner = activity.getColor(R.color.splash_background)
        fun assertMenuUncovered() {
            val screen = activity.window.decorView
            // Renders the whole window into an ARGB bitmap; native graphics mode makes the drawing
            // produce real pixels.
            val picture = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
            screen.draw(Canvas(picture))
            for (row in activity.rows()) {
                val area = Rect()
                // Rows for which getGlobalVisibleRect returns false are skipped. Every pixel in a
                // shown row's area is checked, and the assertion message names the row.
                if (row.getGlobalVisibleRect(area)) for (x in area.left until area.right) for (y in area.top until area.bottom)
                    assertFalse((row as? TextView)?.text.toString(), picture.getPixel(x, y) == banner)
            }
        }
        // Plays the first channel, moves to the second and opens the menu on the main screen.
        activity.press(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_MENU)
        assertEquals("Add to favourites", (activity.rows()[1] as TextView).text.toString())
        assertMenuUncovered()
        // Menu closes the panel, then the two Center presses take the player to fullscreen.
        activity.press(KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(activity.fullscreen)
        activity.press(KeyEvent.KEYCODE_MENU)
        // In fullscreen, the menu's second row is a player entry rather than a list entry.
        assertEquals("Play or pause", (activity.rows()[1] as TextView).text.toString())
        assertMenuUncovered()
    }

    private fun restart(activity: MainActivity): MainActivity {
        // The old activity is finished before the new one is built, and the new one reads the
        // playlist and saved state from the same database.
        activity.finish()
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        idle { again.channels.isNotEmpty() }
        return again
    }
}
