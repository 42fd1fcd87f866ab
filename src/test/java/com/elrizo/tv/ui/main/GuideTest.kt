package com.elrizo.tv.ui.main

import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.data.model.Playlist
import app.data.model.PlaylistType
import android.app.Activity
import android.content.Intent
import app.guide.Day
import app.guide.Show
import app.ui.actions.HistoryCategory
import app.ui.actions.SearchCategory
import com.elrizo.tv.ElriZoApp
import com.elrizo.tv.R
import com.elrizo.tv.data.db.MuskDatabase
import com.elrizo.tv.ui.guide.TimelineView
import com.elrizo.tv.ui.search.SearchActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.IptvServer
import java.time.Duration

/** The main screen's channel and category rows, and the programme guide. */
@RunWith(RobolectricTestRunner::class)
class GuideTest {
    private val server = IptvServer.start(0)
    private val app get() = RuntimeEnvironment.getApplication() as ElriZoApp

    @After
    fun stop() {
        server.stop()
        MuskDatabase.instance?.close()
        MuskDatabase.instance = null
    }

    // The playlist with its guide URL, imported as the add-playlist screen does; the screen downloads the guide.
    private fun importPlaylistAndGuide() = runBlocking {
        app.importPlaylist(Playlist(0, "Home", PlaylistType.M3U, server.url("/playlist.m3u"), null, null, server.url("/guide.xml"), 0), app.cacheDir)
    }

    // Lets the clock tick until the downloaded guide shows in the rows.
    private fun awaitGuide(activity: MainActivity) {
        val deadline = System.currentTimeMillis() + 10_000
        while (activity.channelData.programmesByChannel.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        }
    }

    private fun idle(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        do {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        } while (!done() && System.currentTimeMillis() < deadline)
    }

    private fun open(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    // Lays the list out and reads the text of [viewId] in each row on screen.
    private fun RecyclerView.rowTexts(viewId: Int): List<String> {
        measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 800, 2000)
        return (0 until childCount).mapNotNull { getChildAt(it).findViewById<TextView>(viewId)?.text?.toString() }
    }

    @Test
    fun channelListShowsRowsOfTheCategoryWithTheirProgrammes() {
        importPlaylistAndGuide()
        val activity = open()
        idle { activity.channels.size == 6 }
        awaitGuide(activity)
        // The now-playing line shows the selected channel's current programme.
        idle { activity.binding.programTitle.text.isNotEmpty() }
        assertEquals("Weather Hour", activity.binding.programTitle.text.toString())
        val list = activity.binding.channelRecycler
        assertEquals(listOf("News One", "News Two", "Sport One", "Sport Two", "Movies One", "Kids One"), list.rowTexts(R.id.name))
        assertEquals(listOf("1", "2", "10", "11", "20", "6"), list.rowTexts(R.id.number))
        // The catch-up badge shows on the channel with catch-up days only.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById<View>(R.id.catchup_badge)!!.visibility)
        assertEquals(View.GONE, list.getChildAt(1).findViewById<View>(R.id.catchup_badge)!!.visibility)
        // The timeline of each row holds the channel's programmes in the guide clock's window.
        val timeline = list.getChildAt(1).findViewById<TimelineView>(R.id.timeline)!!
        assertEquals(listOf("Breakfast Show", "World Report"), timeline.getProgrammes().map { it.title })
    }

    @Test
    fun categoryListShowsCategoriesAndChoosingOneChangesTheRows() {
        importPlaylistAndGuide()
        val activity = open()
        idle { activity.channels.size == 6 }
        val categories = activity.binding.channelList
        assertEquals(listOf("All channels", "Favourites", "Recently watched", "Search", "News", "Sport", "Movies", "Kids"), categories.rowTexts(R.id.categoryName))
        // Focus on a category lists its channels; choosing it moves on to the channel rows.
        categories.getChildAt(5).requestFocus()
        idle { activity.channels.size == 2 }
        categories.getChildAt(5).performClick()
        assertTrue(activity.binding.channelRecycler.hasFocus())
        assertEquals(listOf("Sport One", "Sport Two"), activity.binding.channelRecycler.rowTexts(R.id.name))
        assertEquals("Sport", activity.binding.categoryTitle.text.toString())
    }

    @Test
    fun enterPlaysTheSelectedChannelAndAddsItToHistory() {
        importPlaylistAndGuide()
        val activity = open()
        idle { activity.channels.size == 6 }
        val list = activity.binding.channelRecycler
        list.rowTexts(R.id.name)
        // Focus on the second row selects its channel; Enter there plays it.
        list.getChildAt(1).requestFocus()
        assertEquals("News Two", activity.selectedChannel()?.name)
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
        assertEquals("News Two", activity.playback.currentChannel()?.name)
        activity.selectCategory(HistoryCategory.HISTORY)
        idle { activity.channels.map { it.name } == listOf("News Two") }
        assertEquals(listOf("News Two"), activity.binding.channelRecycler.rowTexts(R.id.name))
        // The playing channel's row carries the playing mark.
        assertEquals(View.VISIBLE, activity.binding.channelRecycler.getChildAt(0).findViewById<View>(R.id.playing)!!.visibility)
    }

    @Test
    fun channelPickedInSearchIsListedUnderAllAndPlayed() {
        importPlaylistAndGuide()
        val activity = open()
        idle { activity.channels.size == 6 }
        activity.selectCategory(SearchCategory.SEARCH)
        val search = shadowOf(activity).nextStartedActivityForResult
        assertEquals(SearchActivity::class.java.name, search.intent.component!!.className)
        // Search lists the channels of the stored playlist.
        assertEquals(runBlocking { app.repository.getAllPlaylists() }!!.playlistId, search.intent.getLongExtra("playlist", -1))
        shadowOf(activity).receiveResult(search.intent, Activity.RESULT_OK, Intent().putExtra("channelKey", "Sport\u001fSport Two"))
        idle { activity.playback.currentChannel()?.name == "Sport Two" }
        assertEquals("Sport Two", activity.playback.currentChannel()?.name)
        assertEquals("Sport Two", activity.selectedChannel()?.name)
        assertEquals("All channels", activity.binding.categoryTitle.text.toString())
    }

    @Test
    fun guideListsChannelsAndTheFocusedChannelsScheduleByDayAndPlaysTheLiveOne() {
        importPlaylistAndGuide()
        val activity = open()
        idle { activity.channels.size == 6 }
        activity.openGuide()
        val guide = activity.channelPanel!!
        val list = activity.binding.guideChannelList
        idle { guide.channelAdapter.downloads.isNotEmpty() }
        assertEquals(View.VISIBLE, activity.binding.guideOverlay.visibility)
        assertEquals("1 News One", list.rowTexts(R.id.channel_label)[0])
        assertEquals(listOf("Weather Hour", "Breakfast Show", "Football Classics"), list.rowTexts(R.id.channels_title).take(3))
        // Focus on a channel loads its schedule: a divider before each day, the live programme shown.
        list.getChildAt(0).requestFocus()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        idle { guide.selectedChannel != null }
        val items = guide.scheduleAdapter.items
        val shows = items.filterIsInstance<Show>().map { it.programme }
        assertEquals(listOf("Business Today", "Weather Hour", "Midday News", "Morning News"), shows.map { it.title })
        val days = shows.map { android.text.format.DateFormat.format("yyyyMMdd", it.start).toString() }
        assertEquals(days.distinct().size, items.count { it is Day })
        assertTrue(items[0] is Day)
        assertEquals("Weather Hour", activity.binding.detailsTitle.text.toString())
        // Right (the channel key handler comes with KeyDispatcher) opens the schedule on the live programme.
        val schedule = activity.binding.scheduleList
        schedule.rowTexts(R.id.programme_title)
        guide.focusSchedule()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, activity.binding.scheduleHeader.visibility)
        assertEquals("1 News One · All channels", activity.binding.headerText.text.toString())
        assertEquals(days.distinct().size, guide.dayList!!.adapter!!.itemCount)
        val live = schedule.getChildAdapterPosition(schedule.focusedChild)
        assertEquals("Weather Hour", guide.scheduleAdapter.getProgramme(live)?.title)
        // Enter on the live programme plays its channel and closes the guide.
        schedule.focusedChild.performClick()
        assertEquals("News One", activity.playback.currentChannel()?.name)
        assertEquals(View.GONE, activity.binding.guideOverlay.visibility)
        // Opened again, the guide hides by itself after 15 s.
        activity.openGuide()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14))
        assertEquals(View.VISIBLE, activity.binding.guideOverlay.visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(View.GONE, activity.binding.guideOverlay.visibility)
    }
}
