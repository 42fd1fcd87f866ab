/*
 * Checks the search screen against a playlist and programme guide imported from a local IptvServer
 * before each test. The guide's times count from the current hour. The constructor therefore moves
 * the default time zone so that local time falls in the 6 o'clock hour and computes tomorrow's
 * weekday name; stop restores the zone. type sets the query and waits for the search job. screen
 * lays the result list out large enough for every row and turns each row into a string. click
 * presses a result by its title. The tests compare those strings and the activity's result intent.
 */
package com.elrizo.tv.ui.search

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import app.data.model.Playlist
import app.data.model.PlaylistType
import com.elrizo.tv.ElriZoApp
import com.elrizo.tv.R
import com.elrizo.tv.data.db.MuskDatabase
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.IptvServer
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {
    private val app = RuntimeEnvironment.getApplication() as ElriZoApp
    private lateinit var server: IptvServer
    private var playlistId = 0L

    // The current hour, which the times of the served guide.xml count from.
    private val hour = System.currentTimeMillis() / 3_600_000L * 3_600_000L

    // Local time is set to 6 o'clock in the current hour, so that the guide's times fall on known days.
    private val zone = TimeZone.getDefault()
    /**
     * The US English weekday on which the moment one day after the current hour falls, in the new
     * local zone; programmes starting tomorrow show it.
     */
    private val tomorrow: String

    init {
        // Picks the whole-hour offset that maps the current UTC hour onto 6, kept between -9 and
        // +14. Example: at 20:xx UTC, 6 - 20 = -14 and floorMod gives 10, so the zone is GMT+10:00
        // and local time is 06:xx. At 15:xx UTC floorMod gives 15, which is above 14, so the
        // offset is -9 and the zone is GMT-09:00.
        val offset = Math.floorMod(6 - (hour / 3_600_000L % 24).toInt(), 24).let { if (it > 14) it - 24 else it }
        // %+03d writes a sign and two digits, as in GMT+05:00. The zone field was read before this
        // runs, so it holds the original zone to restore.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.ROOT, "GMT%+03d:00", offset)))
        // The formatter is created after the zone change, so it formats in the new zone.
        tomorrow = SimpleDateFormat("EEE", Locale.US).format(Date(hour + 86_400_000L))
    }

    @Before
    fun importPlaylistAndGuide() {
        server = IptvServer.start(0)
        runBlocking {
            val draft = Playlist(0, "Sample", PlaylistType.M3U, server.url("/playlist.m3u"), null, null, server.url("/guide.xml"), 0)
            // savePlaylist returns a pair whose first item is the new id; the guide refresh needs
            // a Playlist carrying that id.
            playlistId = app.repository.savePlaylist(draft, app.cacheDir).first
            val playlist = Playlist(playlistId, "Sample", PlaylistType.M3U, server.url("/playlist.m3u"), null, null, server.url("/guide.xml"), 0)
            // The guide is loaded before any test runs so that programme results exist; a null
            // result fails the setup.
            assertNotNull(app.apiService.refresh(playlist.epgUrl!!, playlist))
        }
    }

    @After
    fun stop() {
        // Restores the zone read at construction, so later tests in the same JVM see the original
        // zone.
        TimeZone.setDefault(zone)
        server.stop()
        MuskDatabase.instance?.close()
        MuskDatabase.instance = null
    }

    // Runs the main looper, with its clock, until done or 10 s have passed.
    private fun idle(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        do {
            // Each pass moves the looper's clock forward 50 ms, so tasks posted with a delay come
            // due, not only those already queued.
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        } while (!done() && System.currentTimeMillis() < deadline)
    }

    // Opens the search screen for the playlist; it is ready once the history and voice check came back.
    private fun open(): SearchActivity {
        // The playlist id travels as the "playlist" extra.
        val intent = Intent(app, SearchActivity::class.java).putExtra("playlist", playlistId)
        val activity = Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get()
        // No speech recognizer here: the voice button hides.
        idle { activity.binding.voiceButton.visibility == View.GONE }
        assertEquals(View.GONE, activity.binding.voiceButton.visibility)
        return activity
    }

    private fun type(activity: SearchActivity, text: String): List<String> {
        activity.binding.queryInput.setText(text)
        // Setting the text starts the search; the wait holds until searchJob is null or finished.
        idle { activity.searchJob?.isCompleted != false }
        return screen(activity)
    }

    // The rows the list shows: "# title" for headers, "title | subtitle" otherwise, "+" for the
    // archive badge.
    private fun screen(activity: SearchActivity): List<String> {
        val list = activity.binding.resultsList
        // Measures and lays the list out at 1280 by 8000 px so every result row exists as a child
        // before it is read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1280, 8000)
        return (0 until list.childCount).map { i ->
            val row = list.getChildAt(i)
            // Headers are plain TextViews; result rows are layouts holding the title, subtitle and
            // badge views.
            if (row is TextView) return@map "# " + row.text
            val title = row.findViewById<TextView>(R.id.title)!!.text
            val subtitle = row.findViewById<TextView>(R.id.subtitle)!!
            val badge = row.findViewById<View>(R.id.catchup_badge)!!.visibility == View.VISIBLE
            title.toString() + (if (subtitle.visibility == View.VISIBLE) " | " + subtitle.text else "") + (if (badge) " +" else "")
        }
    }

    private fun click(activity: SearchActivity, title: String) {
        val list = activity.binding.resultsList
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { it !is TextView && it.findViewById<TextView>(R.id.title)!!.text.toString() == title }
            .performClick()
        // One idle pass runs what the click posted.
        idle { true }
    }

    @Test
    fun searchesChannelsByNameWithAccentsCaseAndWords() {
        val activity = open()
        // Case, accents and extra spaces are ignored, and both words must appear, so only News Two
        // matches.
        assertEquals(listOf("# Channels", "News Two | News"), type(activity, "  NÉWS   twó "))
        // Hidden channels and their programmes are left out.
        runBlocking {
            // Finds Sport One by name and marks it hidden for this playlist.
            val sport = app.repository.searchChannels(playlistId, "sport one", 10)
            app.repository.updateHiddenChannels(playlistId, sport, true)
        }
        assertEquals(listOf("# Channels", "Sport Two | Sport"), type(activity, "sport"))
        // Football Classics plays on the now hidden Sport One, so nothing is found and the empty
        // view shows.
        assertEquals(emptyList<String>(), type(activity, "football"))
        assertEquals(View.VISIBLE, activity.binding.emptyView.visibility)
    }

    @Test
    fun searchesProgrammesByTitleAndDescription() {
        val activity = open()
        assertEquals(
            listOf(
                "# Channels", "News One | News", "News Two | News",
                // Titles from now on, then descriptions; ended programmes only where the archive plays them.
                "# Programmes", "Midday News | Today 8:00 AM on News One", "Morning News | $tomorrow 4:00 AM on News One",
                "Breakfast Show | Now on News Two",
            ),
            type(activity, "news"),
        )
        // Business Today has ended; the badge marks that the archive can still play it.
        assertEquals(listOf("# Programmes", "Business Today | Today 5:00 AM on News One +"), type(activity, "business"))
        // Matched on the programme's description, not its title.
        assertEquals(listOf("# Programmes", "Football Classics | Now on Sport One"), type(activity, "famous match"))
    }

    @Test
    fun recentQueriesAreKeptAndShown() {
        var activity = open()
        type(activity, "sport")
        // The search action saves the typed query to the recent list.
        activity.binding.queryInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        type(activity, "news two")
        // Picking a result also saves the query, as the recent list below shows.
        click(activity, "News Two")
        // Newest first, a repeat in other case moves up; one letter shows them instead of results.
        activity = open()
        // The trailing space is dropped, and "Sport" replaces the earlier "sport" at the top of
        // the list.
        type(activity, "Sport ")
        activity.binding.queryInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val recent = listOf("# Recent searches", "Sport", "news two", "Type two or more letters to search")
        // With one letter typed, the screen shows the recent list and the hint instead of results.
        assertEquals(recent, type(activity, "n"))
        activity = open()
        // A new screen shows the saved list before anything is typed.
        assertEquals(recent, screen(activity))
        click(activity, "news two")
        assertEquals("news two", activity.binding.queryInput.text.toString())
        // Choosing a recent query fills the field and runs the search.
        idle { activity.searchJob?.isCompleted == true }
        assertEquals(listOf("# Channels", "News Two | News"), screen(activity))
    }

    @Test
    fun pickingChannelOrProgrammeReturnsIt() {
        var activity = open()
        type(activity, "news one")
        click(activity, "News One")
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // A channel result returns its key and no start time.
        assertEquals("News\u001fNews One", shadowOf(activity).resultIntent.getStringExtra("channelKey"))
        assertEquals(false, shadowOf(activity).resultIntent.hasExtra("start"))
        // An ended programme that the archive keeps returns its channel and start.
        activity = open()
        type(activity, "business today")
        click(activity, "Business Today")
        assertEquals("News\u001fNews One", shadowOf(activity).resultIntent.getStringExtra("channelKey"))
        // The programme started one hour before the current hour, as the served guide sets it.
        assertEquals(hour - 3_600_000L, shadowOf(activity).resultIntent.getLongExtra("start", 0))
        assertEquals(true, activity.isFinishing)
    }

    @Test
    fun pageKeysMoveThroughResultsAndSearchKeyReturnsToQuery() {
        val activity = open()
        type(activity, "one")
        val list = activity.binding.resultsList
        shadowOf(Looper.getMainLooper()).idle()
        // Child 0 is the Channels header, so child 1 is the first result row.
        list.getChildAt(1).requestFocus()
        // Channel down pages like page down; the move stops at the last row.
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, 167))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, 167))
        idle { true }
        // Focus ends on the last adapter position.
        assertEquals(list.adapter!!.itemCount - 1, list.getChildAdapterPosition(list.focusedChild))
        // Without a speech recognizer the search key goes back to the query field.
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SEARCH))
        assertEquals(true, activity.binding.queryInput.hasFocus())
    }
}
