package com.elrizo.tv.ui.main

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.Looper
import android.view.InputEvent
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.data.model.Playlist
import app.data.model.Channel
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
import org.robolectric.shadows.ShadowViewRootImpl
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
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
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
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

    // At a television's size a row's timeline has room for a one-hour programme's title, and the
    // category list, clock, update banner and info panel stand clear of the rows.
    @Test
    @Config(qualifiers = "w960dp-h540dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun rowsGiveTheTimelineRoomAndStayUncovered() {
        importPlaylistAndGuide()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        idle { activity.channels.size == 6 }
        awaitGuide(activity)
        val binding = activity.binding
        binding.updateBanner.visibility = View.VISIBLE
        shadowOf(Looper.getMainLooper()).idle()
        val rows = binding.channelRecycler
        fun drawnTexts(row: Int) = mutableListOf<String>().also { texts ->
            rows.getChildAt(row).findViewById<TimelineView>(R.id.timeline)!!.draw(object : Canvas() {
                override fun drawText(text: CharSequence, start: Int, end: Int, x: Float, y: Float, paint: Paint) { texts += text.subSequence(start, end).toString() }
            })
        }
        // News Two's one-hour World Report, and Sport Two's empty cell.
        assertTrue(drawnTexts(1).toString(), drawnTexts(1).any { Regex("World\\b.*").matches(it) })
        assertTrue(drawnTexts(3).toString(), drawnTexts(3).single().startsWith("No programme"))
        fun area(view: View) = Rect().also { view.getGlobalVisibleRect(it) }
        val rowArea = area(rows.getChildAt(0)).apply { union(area(rows.getChildAt(rows.childCount - 1))) }
        for (view in listOf(binding.categoryList, binding.clockText, binding.updateBanner, binding.infoPanel)) assertFalse(Rect.intersects(rowArea, area(view)))
        assertFalse(Rect.intersects(area(binding.clockText), area(binding.updateBanner)))
    }

    @Test
    fun categoryListShowsCategoriesAndChoosingOneChangesTheRows() {
        importPlaylistAndGuide()
        val activity = open()
        idle { activity.channels.size == 6 }
        val categories = activity.binding.categoryList
        assertEquals(listOf("All channels", "Favourites", "Recently watched", "Search", "News", "Sport", "Movies", "Kids"), categories.rowTexts(R.id.categoryName))
        // Focus on a category lists its channels; choosing it moves on to the channel rows.
        categories.getChildAt(5).requestFocus()
        idle { activity.channels.size == 2 && !activity.binding.channelRecycler.isLayoutRequested }
        categories.getChildAt(5).performClick()
        // The row is focused at once when it is on screen, or else once the list is laid out.
        idle { activity.binding.channelRecycler.hasFocus() }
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
    fun channelPickedInSearchPlaysWithinItsGroup() {
        importPlaylistAndGuide()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        idle { activity.channels.size == 6 }
        activity.selectCategory(SearchCategory.SEARCH)
        val search = shadowOf(activity).nextStartedActivityForResult
        assertEquals(SearchActivity::class.java.name, search.intent.component!!.className)
        // Search lists the channels of the stored playlist.
        assertEquals(runBlocking { app.repository.getFirstPlaylist() }!!.playlistId, search.intent.getLongExtra("playlist", -1))
        shadowOf(activity).receiveResult(search.intent, Activity.RESULT_OK, Intent().putExtra("channelKey", "Sport\u001fSport Two"))
        val list = activity.binding.channelRecycler
        idle { list.focusedChild != null && activity.binding.categoryTitle.text.toString() == "Sport" }
        assertEquals("Sport Two", activity.playback.currentChannel()?.name)
        // It plays within its group, which is listed with its row focused.
        assertEquals(listOf("Sport One", "Sport Two"), activity.playback.channels.map { (it as Channel).name })
        assertEquals("Sport", activity.binding.categoryTitle.text.toString())
        assertEquals(1, list.getChildAdapterPosition(list.focusedChild))
        // A programme that the archive keeps plays from the start that search gives.
        val start = System.currentTimeMillis() / 3_600_000L * 3_600_000L - 3_600_000L
        activity.selectCategory(SearchCategory.SEARCH)
        val again = shadowOf(activity).nextStartedActivityForResult.intent
        shadowOf(activity).receiveResult(again, Activity.RESULT_OK, Intent().putExtra("channelKey", "News\u001fNews One").putExtra("start", start))
        idle { activity.playback.timeshifting }
        assertEquals("News One", activity.playback.currentChannel()?.name)
        assertEquals(start, activity.playback.seekTargetMs)
    }

    // Keys come in as from the remote, through the window.
    private fun MainActivity.press(vararg keyCodes: Int) {
        val root = window.decorView.parent
        (Shadow.extract(root) as ShadowViewRootImpl).callWindowFocusChanged(true)
        for (code in keyCodes) for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) {
            // Frames run before and after each key, as between presses on a device.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
            ReflectionHelpers.callInstanceMethod<Any>(root, "dispatchInputEvent", ClassParameter.from(InputEvent::class.java, KeyEvent(action, code)))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        }
    }

    // A television's screen, wide enough for the guide's channels and schedule side by side.
    @Test
    @Config(qualifiers = "w960dp-h540dp")
    fun guideMovesThroughChannelsScheduleAndDaysAndPlaysLiveOrCatchUp() {
        importPlaylistAndGuide()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        idle { activity.channels.size == 6 }
        activity.press(KeyEvent.KEYCODE_GUIDE)
        val guide = activity.channelPanel!!
        val list = activity.binding.guideChannelList
        idle { guide.channelAdapter.currentProgrammes.isNotEmpty() && guide.selectedChannel != null }
        assertEquals(View.VISIBLE, activity.binding.guideOverlay.visibility)
        assertEquals("1 News One", list.rowTexts(R.id.channel_label)[0])
        assertEquals(listOf("Weather Hour", "Breakfast Show", "Football Classics"), list.rowTexts(R.id.channels_title).take(3))
        // Down and Up move through the channels; the focused one's live programme is detailed.
        val details = activity.binding
        activity.press(KeyEvent.KEYCODE_DPAD_DOWN)
        idle { details.detailsTitle.text.toString() == "Breakfast Show" }
        assertEquals("Breakfast Show", details.detailsTitle.text.toString())
        activity.press(KeyEvent.KEYCODE_DPAD_UP)
        idle { details.detailsTitle.text.toString() == "Weather Hour" }
        assertEquals("Weather Hour", details.detailsTitle.text.toString())
        assertEquals("Forecasts from around the country.", details.detailsDescription.text.toString())
        val format = android.text.format.DateFormat.getTimeFormat(activity)
        val shows = guide.scheduleAdapter.items.filterIsInstance<Show>().map { it.programme }
        assertTrue(details.detailsTime.text.toString().endsWith(format.format(shows[1].start) + " – " + format.format(shows[1].stop)))
        // The schedule lists the channel's programmes with a divider before each day.
        assertEquals(listOf("Business Today", "Weather Hour", "Midday News", "Morning News"), shows.map { it.title })
        val day = { t: Long -> android.text.format.DateFormat.format("yyyyMMdd", t).toString() }
        val days = shows.map { day(it.start) }.distinct()
        assertEquals(days.size, guide.scheduleAdapter.items.count { it is Day })
        // Right opens the schedule on the live programme; Enter there plays the channel and closes the guide.
        val schedule = activity.binding.scheduleList
        fun focused() = guide.scheduleAdapter.getProgramme(schedule.getChildAdapterPosition(schedule.focusedChild))?.title
        activity.press(KeyEvent.KEYCODE_DPAD_RIGHT)
        assertEquals(View.VISIBLE, activity.binding.scheduleHeader.visibility)
        assertEquals("1 News One · All channels", activity.binding.headerText.text.toString())
        assertEquals("Weather Hour", focused())
        activity.press(KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals("News One", activity.playback.currentChannel()?.name)
        assertEquals(View.GONE, activity.binding.guideOverlay.visibility)
        // Opened again on the playing channel: Right twice reaches the days; the last day scrolls the schedule to it.
        activity.press(KeyEvent.KEYCODE_GUIDE)
        idle { guide.selectedChannel != null }
        activity.press(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT)
        val dayList = guide.dayList!!
        assertEquals(days.size, dayList.adapter!!.itemCount)
        repeat(days.size - 1 - days.indexOf(day(shows[1].start))) { activity.press(KeyEvent.KEYCODE_DPAD_DOWN) }
        assertEquals(days.size - 1, dayList.getChildAdapterPosition(dayList.focusedChild))
        activity.press(KeyEvent.KEYCODE_DPAD_LEFT)
        assertEquals(if (days.last() == day(shows[1].start)) "Weather Hour" else shows.first { day(it.start) == days.last() }.title, focused())
        // A past programme of the catch-up channel offers its options; watching it plays from its start.
        schedule.findViewHolderForAdapterPosition(guide.scheduleAdapter.items.indexOfFirst { it is Show && it.programme == shows[0] })!!.itemView.requestFocus()
        activity.press(KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals(listOf("Business Today", "Watch from the start", "Details"), (0 until details.menuItems.childCount).map { (details.menuItems.getChildAt(it) as TextView).text.toString() })
        activity.press(KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals(View.GONE, details.menuPanel.visibility)
        assertEquals(View.GONE, details.guideOverlay.visibility)
        assertTrue(activity.playback.timeshifting)
        assertEquals(shows[0].start, activity.playback.seekTargetMs)
        // The guide hides by itself 15 s after the last key.
        activity.press(KeyEvent.KEYCODE_GUIDE)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        activity.press(KeyEvent.KEYCODE_DPAD_DOWN)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14))
        assertEquals(View.VISIBLE, details.guideOverlay.visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(View.GONE, details.guideOverlay.visibility)
    }

    // A long press on a group of the guide's group list opens the group's options; hiding it
    // takes it out of that list.
    @Test
    @Config(qualifiers = "w960dp-h540dp")
    fun guideGroupLongPressOpensItsOptions() {
        importPlaylistAndGuide()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        idle { activity.channels.size == 6 }
        activity.press(KeyEvent.KEYCODE_GUIDE)
        val guide = activity.channelPanel!!
        idle { guide.selectedChannel != null }
        activity.press(KeyEvent.KEYCODE_DPAD_LEFT)
        val groups = guide.groupList!!
        groups.rowTexts(R.id.categoryName)
        groups.findViewHolderForAdapterPosition(5)!!.itemView.requestFocus()
        val root = activity.window.decorView.parent
        for (event in listOf(KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, 0),
            KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, 1), KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER)))
            ReflectionHelpers.callInstanceMethod<Any>(root, "dispatchInputEvent", ClassParameter.from(InputEvent::class.java, event))
        idle { activity.contextMenu.isVisible }
        val rows = (0 until activity.binding.menuItems.childCount).map { activity.binding.menuItems.getChildAt(it) as TextView }
        assertEquals("Sport", rows[0].text.toString())
        rows.first { it.text.toString() == "Hide group" }.requestFocus()
        activity.press(KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals(listOf("All channels", "Favourites", "Recently watched", "Search", "News", "Movies", "Kids"), groups.rowTexts(R.id.categoryName))
    }
}
