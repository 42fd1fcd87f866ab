/*
 * Drives the main screen against the local playlist and update servers. It checks category and
 * group listing, keys from the remote, number entry, favourites, hidden channels, Back handling,
 * the delayed update check, loss of access and deletion of the playlist. Each test stores the
 * playlist through the application before building the activity. It then polls with idle until the
 * screen's background loading has come back to the main looper, because the lists fill in only
 * after that. Keys go in through the window's view root, so focus search and dispatch run as on a
 * device. After each test, the teardown resets the shared state so the next test starts from an
 * empty database.
 */
package com.elrizo.tv.ui.main

import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import android.view.InputEvent
import android.view.KeyEvent
import android.widget.TextView
import com.elrizo.tv.R
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowViewRootImpl
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import android.view.View
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import org.robolectric.shadows.ShadowDialog
import app.data.model.Playlist
import app.ui.actions.FavoritesCategory
import app.data.model.PlaylistType
import com.elrizo.tv.ElriZoApp
import com.elrizo.tv.data.db.MuskDatabase
import com.elrizo.tv.ui.playlist.AddPlaylistActivity
import com.elrizo.tv.ui.settings.PremiumActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.IptvServer
import stubs.UpdateServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val server = IptvServer.start(0)
    private val updates = UpdateServer.start(0)
    /**
     * This is a getter and not a stored value, so each use reads the application of the test that
     * is running.
     */
    private val app get() = RuntimeEnvironment.getApplication() as ElriZoApp

    @After
    fun stop() {
        server.stop()
        updates.stop()
        // Only theUpdateCheckRunsTenSecondsAfterStart sets this property, and clearing it keeps
        // the other tests from starting update checks against a stopped server.
        System.clearProperty("elrizo.update.url")
        // The database is one shared instance. Closing and nulling it makes the next test open a
        // new one instead of finding this test's playlist, favourites and hidden channels.
        MuskDatabase.instance?.close()
        MuskDatabase.instance = null
    }

    /**
     * No guide URL is given, so these tests run without programmes. The id is read back from the
     * repository afterwards, and !! fails the test if the import stored nothing.
     */
    private fun importPlaylist(): Long = runBlocking {
        app.importPlaylist(Playlist(0, "Home", PlaylistType.M3U, server.url("/playlist.m3u"), null, null, null, 0), app.cacheDir)
        app.repository.getFirstPlaylist()!!.playlistId
    }

    // Runs the main looper until the background work the screen started has come back to it.
    private fun idle(done: () -> Boolean) {
        // After ten seconds of wall time the loop ends without failing, and the assertion that
        // follows reports what the screen shows.
        val deadline = System.currentTimeMillis() + 10_000
        do {
            // The real sleep lets background threads make progress; the 20 ms of looper time then
            // runs what they posted and any timers due in that step. The body runs before done()
            // is checked, so at least one step is always taken.
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        } while (!done() && System.currentTimeMillis() < deadline)
    }

    /**
     * visible() attaches the window, which press needs because it dispatches through
     * decorView.parent.
     */
    private fun open(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()

    // Keys come in as from the remote: through the window, which moves focus where no view takes them.
    private fun MainActivity.press(vararg keyCodes: Int) {
        // decorView.parent is the window's view root; it is given window focus before dispatching,
        // as a window on a device has while keys arrive.
        val root = window.decorView.parent
        (Shadow.extract(root) as ShadowViewRootImpl).callWindowFocusChanged(true)
        for (code in keyCodes) for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) {
            // dispatchInputEvent is not public, hence the reflective call. Going through the view
            // root instead of the activity gives unhandled arrow keys the default focus movement.
            ReflectionHelpers.callInstanceMethod<Any>(root, "dispatchInputEvent", ClassParameter.from(InputEvent::class.java, KeyEvent(action, code)))
            // idle() runs only what is due now and does not move the clock, so delayed work such
            // as the number-entry timeout stays pending until a test advances time.
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /**
     * Reads the name the screen shows for the selected channel, while names() reads the loaded
     * list.
     */
    private fun MainActivity.shown() = binding.channelName.text.toString()
    private fun MainActivity.names() = channels.map { it.name }

    // Focuses the category row [title]: its channels are listed.
    private fun MainActivity.openCategory(title: String) {
        // Only rows that are laid out are children to search, so the category is scrolled into
        // view first, and idle lets that layout run. An unknown title gives index -1, and first()
        // below then throws.
        binding.categoryList.scrollToPosition(categories.indexOfFirst { categoryTitle(it) == title })
        shadowOf(Looper.getMainLooper()).idle()
        (0 until binding.categoryList.childCount).map { binding.categoryList.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.categoryName)!!.text.toString() == title }.requestFocus()
        idle { binding.categoryTitle.text.toString() == title }
    }

    @Test
    fun withoutPlaylistOffersAddingOne() {
        val activity = open()
        idle { activity.binding.emptyView.visibility == View.VISIBLE }
        assertEquals("No playlist yet", activity.binding.emptyText.text.toString())
        // The clock ticks from the start, playlist or not.
        assertTrue(activity.binding.clockText.text.isNotEmpty())
        activity.binding.addPlaylistButton.performClick()
        assertEquals(AddPlaylistActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun listsChannelsByCategoryAndGroup() {
        importPlaylist()
        val activity = open()
        // The served playlist has six channels, and every test waits for that count before it
        // acts.
        idle { activity.channels.size == 6 }
        assertEquals("All channels", activity.binding.categoryTitle.text.toString())
        assertEquals(listOf("News One", "News Two", "Sport One", "Sport Two", "Movies One", "Kids One"), activity.names())
        assertEquals("News One", activity.shown())
        // The number comes from the playlist, not from the row: in list order the channels carry
        // 1, 2, 10, 11, 20 and 6.
        assertEquals("1", activity.binding.channelNumber.text.toString())
        activity.openCategory("Favourites")
        assertEquals("No favourites yet: add channels from the menu", activity.binding.emptyText.text.toString())
        activity.openCategory("Sport")
        assertEquals(listOf("Sport One", "Sport Two"), activity.names())
        assertEquals("Sport One", activity.shown())
        assertEquals(View.GONE, activity.binding.emptyView.visibility)
    }

    @Test
    fun dpadAndNumberKeysSelectChannel() {
        importPlaylist()
        val activity = open()
        idle { activity.channels.size == 6 }
        activity.focusView()
        activity.press(KeyEvent.KEYCODE_DPAD_DOWN)
        assertEquals("News Two", activity.shown())
        // Up past the first row wraps round to the last on the first press.
        activity.press(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_UP)
        assertEquals("Kids One", activity.shown())
        // The digits gather in numberEntry. Advancing the clock 1.6 s lets the entry time out and
        // select channel 10, which is Sport One.
        activity.press(KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_0)
        assertEquals("10", activity.binding.numberEntry.text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1_600))
        idle { activity.shown() == "Sport One" }
        assertEquals("Sport One", activity.shown())
        // A number outside the listed group is found in the playlist and opens it under All.
        activity.openCategory("News")
        // Number 20 is Movies One, which is outside News, so the screen switches to All channels.
        // pendingChannelIndex 4 is its place in the six-row list, counting News One as 0.
        activity.press(KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_0)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1_600))
        idle { activity.shown() == "Movies One" }
        assertEquals("All channels", activity.binding.categoryTitle.text.toString())
        assertEquals(4, activity.pendingChannelIndex)
        // An unknown number leaves the selection and says so.
        activity.press(KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_9)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1_600))
        // ShadowToast gives null until a toast has been shown, so the wait ends at the first
        // toast.
        idle { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("No channel 99", ShadowToast.getTextOfLatestToast())
        assertEquals("Movies One", activity.shown())
    }

    @Test
    fun favouriteAddedAndRemoved() {
        val playlistId = importPlaylist()
        val activity = open()
        idle { activity.channels.size == 6 }
        activity.focusView()
        // Two Downs from News One reach the third row, Sport One.
        activity.press(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN)
        val sport = activity.selectedChannel()!!
        activity.setFavorite(sport, true)
        // The favourite is written in the background, so the DAO is polled until the row is
        // stored.
        idle { runBlocking { app.repository.favoriteDao.getAll(playlistId) }.isNotEmpty() }
        assertEquals(listOf("Sport One"), runBlocking { app.repository.favoriteDao.getAll(playlistId) }.map { it.name })
        activity.openCategory("Favourites")
        idle { activity.channels.isNotEmpty() }
        assertEquals(listOf("Sport One"), activity.names())
        // Removed while the favourites are shown: the list empties at once.
        activity.setFavorite(sport, false)
        idle { activity.channels.isEmpty() }
        assertTrue(runBlocking { app.repository.favoriteDao.getAll(playlistId) }.isEmpty())
        assertEquals(View.VISIBLE, activity.binding.emptyView.visibility)
    }

    @Test
    fun hiddenChannelLeavesTheList() {
        val playlistId = importPlaylist()
        val activity = open()
        idle { activity.channels.size == 6 }
        activity.focusView()
        // One Down selects News Two, the channel hidden next.
        activity.press(KeyEvent.KEYCODE_DPAD_DOWN)
        activity.hideChannel(activity.selectedChannel()!!)
        idle { activity.channels.size == 5 }
        assertFalse("News Two" in activity.names())
        assertEquals(listOf("News Two"), runBlocking { app.repository.hiddenDao.getAll(playlistId) }.map { it.name })
        // The row that was selected now holds the next channel.
        assertEquals("Sport One", activity.shown())
        // Hidden channels stay out of their group too.
        activity.openCategory("News")
        assertEquals(listOf("News One"), activity.names())
    }

    @Test
    fun backClosesTheTopLayerThenLeavesAndThePlayedChannelComesBack() {
        importPlaylist()
        val activity = open()
        idle { activity.channels.size == 6 }
        activity.openCategory("Sport")
        activity.focusView()
        // In Sport, Down reaches the second row, and Centre plays it.
        activity.press(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals("Sport Two", activity.playback.currentChannel()!!.name)
        // Its row chosen again fills the screen; Back leaves fullscreen with the group still listed.
        activity.press(KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(activity.fullscreen)
        activity.press(KeyEvent.KEYCODE_BACK)
        // One second of looper time lets any work posted or delayed by Back run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse(activity.fullscreen)
        assertEquals("Sport", activity.binding.categoryTitle.text.toString())
        assertEquals("Sport Two", activity.shown())
        // The menu is the top layer.
        activity.press(KeyEvent.KEYCODE_MENU)
        assertTrue(activity.contextMenu.isVisible)
        activity.press(KeyEvent.KEYCODE_BACK)
        assertFalse(activity.contextMenu.isVisible)
        assertFalse(activity.isFinishing)
        // With the menu closed, this Back has no layer left to close and finishes the activity.
        activity.press(KeyEvent.KEYCODE_BACK)
        assertTrue(activity.isFinishing)
        // The played channel and its category are listed again after a restart.
        val again = open()
        idle { again.shown() == "Sport Two" }
        assertEquals("Sport", again.binding.categoryTitle.text.toString())
    }

    @Test
    fun enterWithNoFocusedRowPlaysTheSelectedChannel() {
        importPlaylist()
        // In touch mode no row takes focus: Enter goes to the screen itself.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true)
        val activity = open()
        idle { activity.channels.size == 6 }
        // Focus rests on the list itself and not on a row, so the activity's own Enter handling
        // plays the selected channel, News One, the first row.
        assertTrue(activity.window.decorView.findFocus() is RecyclerView)
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
        assertEquals("News One", activity.playback.currentChannel()?.name)
    }

    @Test
    fun theUpdateCheckRunsTenSecondsAfterStart() {
        // Set before the screen opens, so the scheduled check uses this server's address.
        System.setProperty("elrizo.update.url", updates.url("/latest.json"))
        importPlaylist()
        val activity = open()
        idle { activity.channels.size == 6 }
        // Nine seconds of looper time leave the check not yet started, so checking is false; one
        // more second reaches the ten-second mark.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9))
        assertFalse(app.updateManager.value.checking.get())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        idle { activity.binding.updateBanner.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, activity.binding.updateBanner.visibility)
        assertEquals("Update available: open Settings", (activity.binding.updateBanner as TextView).text.toString())
    }

    @Test
    fun accessLostStopsPlaybackAndOpensPremium() {
        importPlaylist()
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup().visible()
        val activity = screen.get()
        idle { activity.channels.size == 6 }
        activity.focusView()
        activity.press(KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(activity.playback.playerHolder != null)
        // The trial ran out eight days ago; the licence, cleared, bumps the licence state.
        runBlocking { app.initialize() }
        // Eight days is 8 × 86,400,000 = 691,200,000 ms before now. Together with the cleared
        // licence, this leaves neither trial nor licence, and the screen reacts by dropping the
        // player and starting Premium.
        app.accountService.recordFirstLaunch(System.currentTimeMillis() - 8 * 86_400_000L)
        app.accountService.clearLicense()
        idle { activity.playback.playerHolder == null }
        assertEquals(null, activity.playback.playerHolder)
        assertEquals(PremiumActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // With the trial over, Enter on a channel plays nothing and opens Premium again.
        activity.focusView()
        // Down and Centre try to play the next row; playerHolder stays null.
        activity.press(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals(null, activity.playback.playerHolder)
        assertEquals(PremiumActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // Back from Premium, the screen shows again without another try.
        screen.pause().stop().restart().resume()
        shadowOf(Looper.getMainLooper()).idle()
        // nextStartedActivity takes each started intent off the queue. Both Premium starts above
        // were already taken, so null means nothing new was started.
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun afterThePlaylistIsDeletedTheScreenOffersAddingOne() {
        importPlaylist()
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup().visible()
        val activity = screen.get()
        idle { activity.channels.size == 6 }
        // The licence keep-alive runs from 3 s on, and lists the screen again on each return.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        // An empty category hides the button.
        activity.selectCategory(FavoritesCategory.FAVORITES)
        idle { activity.binding.addPlaylistButton.visibility == View.INVISIBLE }
        // The main screen is paused and stopped, as when another screen covers it, while the form
        // below runs.
        screen.pause().stop()
        // The edit form deletes it once confirmed.
        val form = Robolectric.buildActivity(AddPlaylistActivity::class.java).setup().get()
        // The form is opened with no extras, and the wait ends once it has set editingPlaylist.
        idle { form.editingPlaylist != null }
        form.binding.actionButton.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle { form.isFinishing }
        // Restarting and resuming the main screen makes it list again, now with no playlist
        // stored.
        screen.restart().resume()
        idle { activity.binding.emptyText.text.toString() == "No playlist yet" }
        // Another second of looper time shows that no later work, such as the keep-alive listing
        // again, brings back the old list or hides the button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("No playlist yet", activity.binding.emptyText.text.toString())
        assertEquals(View.VISIBLE, activity.binding.addPlaylistButton.visibility)
    }
}
