/*
 * Drives the guide overlay. A category's channels fill the channel list, focusing a channel queues
 * a schedule load for it, and focusSchedule shows that schedule beside a lazily inflated day list.
 * Two DebouncedLoaders post their delayed work on the overlay view, and closeGroups and
 * focusSchedule flush a waiting load at once when the user moves on before it runs. Loads run as
 * lifecycleScope coroutines held in three Job fields; each job is cancelled before it is replaced,
 * and hideOverlay cancels all of them along with both loaders. setSection switches pane visibility
 * for a GuideSection, and restartAutoHide re-arms a 15-second hide that the two options methods
 * cancel.
 */
package app.guide

import app.callbacks.FocusAction
import util.ChannelKeys
import com.elrizo.tv.databinding.ActivityBinding
import app.display.ChannelPlayer
import app.epg.EpgRepository
import app.recycler.DebouncedLoader
import app.recycler.applyCountChange
import app.recycler.getFocusedPosition
import app.recycler.scrollToPositionAndFocus
import app.tasks.OverlayHideTask
import app.ui.attrs.ActivityHolder
import app.ui.focus.FocusWhenReady
import app.view.ViewTarget
import com.elrizo.tv.R
import app.data.model.Channel
import app.data.model.Programme
import app.ui.actions.Category
import app.ui.actions.ContentAdapter
import app.ui.actions.KeyDispatcher
import app.ui.actions.MenuEntryAction
import app.ui.actions.PlayerAction
import com.elrizo.tv.ui.main.MainActivity
import com.elrizo.tv.ui.guide.GuideLayoutManager
import app.guide.adapter.LastItemPaddingDecoration
import android.text.format.DateUtils
import android.content.Context
import android.view.KeyEvent
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.text.DateFormat
import java.util.Date
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Controls guide EPG overlay state and the category/channel/schedule panes.
 */
class EpgController(
    val activity: MainActivity,
    val binding: ActivityBinding,
    val playback: ChannelPlayer,
    val epg: EpgRepository,
    private val timeFormat: DateFormat,
    val host: ActivityHolder
) {
    /**
     * True from showOverlay until hideOverlay; hideOverlay returns early while it is false, so a
     * second hide does nothing.
     */
    @JvmField var visible = false

    /**
     * Set by showChannels; closeGroups and loadCategory compare against it to tell whether a
     * category's channels are already shown.
     */
    var selectedCategory: Category? = null
    /**
     * Compared by ChannelKeys key rather than by equality in focusSchedule and onChannelFocused;
     * showChannels clears it whenever the channel list is replaced.
     */
    var selectedChannel: Channel? = null
    /**
     * Set when focusSchedule had to start or flush a load instead of opening the pane; focusing a
     * channel and hideOverlay both clear it.
     */
    var pendingSchedule = false

    /**
     * Asks closeGroups to move focus into the channel list once the category settles; while it is
     * set, loadCategory calls closeGroups for a category that is already shown.
     */
    @JvmField
    var focusPending = false
    /**
     * Category whose load coroutine loadCategory started; while it is non-null, closeGroups treats
     * categories as unsettled and loadCategory never takes its early return.
     */
    var pendingCategory: Category? = null
    /**
     * Each job is cancelled before it is replaced, so at most one load of each kind runs at a
     * time.
     */
    private var scheduleJob: Job? = null
    private var categoryJob: Job? = null
    private var channelsJob: Job? = null
    val itemSpacing =
        activity.resources.getDimensionPixelSize(R.dimen.list_item_spacing)
    val dayWidth =
        activity.resources.getDimensionPixelSize(R.dimen.epg_day_width)
    val channelRowHeight =
        activity.resources.getDimensionPixelSize(R.dimen.epg_channel_height)
    val channelAdapter =
        GuideChannelAdapter(::onChannelFocused, ::onChannelClicked, guideKeys(2))
    val scheduleAdapter =
        ScheduleAdapter(
            timeFormat = timeFormat,
            labelFormatter = ::selectTime,
            onDetails = ::showProgrammeDetails,
            onClick = ::onScheduleClicked,
            onDescription = ::showDescription,
            onKey = guideKeys(7)
        )
    /**
     * Stays null until focusSchedule first inflates the day list.
     */
    private var dayAdapter: ContentAdapter? = null

    var groupList: RecyclerView? = null
    var dayList: RecyclerView? = null
    /**
     * Only setSection writes this.
     */
    private var mode = GuideSection.CHANNELS
    var groupAdapter: ContentAdapter? = null

    /**
     * Adapter position of the last focused channel row; -1 after showChannels replaces the list.
     */
    var lastFocusedChannel = -1
    var currentChannel = -1

    @JvmField
    val categoryLoader: DebouncedLoader<Category>

    private val scheduleLoader: DebouncedLoader<Channel>
    private val hideRunnable: OverlayHideTask

    val context: Context get() = activity

    /** Scroll offset of a focused schedule row. */
    val scheduleOffset get() = dayWidth * 2
    val groupRowHeight = activity.resources.getDimensionPixelSize(R.dimen.row_height)

    /** A focused group lists its channels once focus rests; a chosen one closes the groups. */
    val previewCategory = GuideCallback(this, 0)
    val selectCategory = GuideCallback(this, 1)

    init {
        // Both loaders post their delayed work on the same overlay view.
        val overlayTarget = ViewTarget(binding.guideOverlay)
        categoryLoader =
            DebouncedLoader<Category>(overlayTarget) { c ->
                loadCategory(c)
            }
        scheduleLoader =
            DebouncedLoader<Channel>(overlayTarget) { c ->
                loadSchedule(c)
            }
        // Posted on the overlay by restartAutoHide; hideOverlay and both options methods remove
        // it.
        hideRunnable = OverlayHideTask(this, 15)
        with(binding.guideChannelList) {
            layoutManager = GuideLayoutManager(activity)
            addItemDecoration(LastItemPaddingDecoration())
            adapter = channelAdapter
            setHasFixedSize(true)
            itemAnimator = null
        }
        with(binding.scheduleList) {
            layoutManager = LinearLayoutManager(activity)
            adapter = scheduleAdapter
            itemAnimator = null
        }
    }

    /** Opens the guide on [category]'s channels, focus on the playing one; it hides after 15 s. */
    fun showOverlay(category: Category) {
        visible = true
        binding.guideOverlay.visibility = View.VISIBLE
        setSection(GuideSection.CHANNELS)
        // Set before loadCategory so that, when the category is already shown, loadCategory goes
        // straight to closeGroups and focuses the playing channel.
        focusPending = true
        loadCategory(category)
        restartAutoHide()
    }

    fun hideOverlay() {
        if (!visible) return
        visible = false
        binding.guideOverlay.visibility = View.GONE
        binding.guideOverlay.removeCallbacks(hideRunnable)
        // Cancel any in-flight or delayed EPG work so nothing touches a hidden pane.
        categoryLoader.cancel()
        scheduleLoader.cancel()
        scheduleJob?.cancel()
        categoryJob?.cancel()
        channelsJob?.cancel()
        // Clearing the request flags keeps a later showOverlay from acting on a stale focus or
        // schedule request.
        pendingSchedule = false
        focusPending = false
        pendingCategory = null
    }

    private fun onScheduleClicked(programme: Programme) {
        val channel = selectedChannel ?: return
        // A programme airing now closes the guide and plays its channel; any other programme opens
        // its options.
        if (programme.containsNow()) {
            hideOverlay()
            activity.playChannel(channel)
        } else {
            showProgrammeOptions(programme)
        }
    }

    private fun showDescription(programme: Programme) {
        activity.showDetails(programme, null)
    }

    /** Re-evaluates which pane should hold focus once data has settled. */
    fun closeGroups() {
        // getOrNull maps -1 or any out-of-range position to null, so the selected category becomes
        // the target.
        val focusedPos = groupList?.getFocusedPosition() ?: -1
        val focusedCategory = groupAdapter?.items?.getOrNull(focusedPos) as Category?
        val target = focusedCategory ?: selectedCategory
        // Settled means no debounced or running category load and the focused group is the
        // category already shown. Example: groups focused on Sports while News is shown gives
        // target Sports, not News, so Sports gets loaded and focusPending stays set.
        val categoriesSettled =
            categoryLoader.pending == null &&
                pendingCategory == null &&
                target == selectedCategory
        if (!categoriesSettled) {
            focusPending = true
            // Flushing calls the loader callback, loadCategory, synchronously and leaves
            // focusPending set for it.
            if (categoryLoader.pending != null) {
                // Run the debounced category load right away instead of waiting.
                categoryLoader.target.view.removeCallbacks(categoryLoader.runnable)
                val pending = categoryLoader.pending
                if (pending != null) {
                    categoryLoader.pending = null
                    categoryLoader.callback(pending)
                }
                return
            }
            // While a category load is already running, nothing new starts and focusPending alone
            // carries the request.
            if (pendingCategory == null && target != null) loadCategory(target)
            return
        }
        focusPending = false
        val channels = channelAdapter.items
        if (channels.isEmpty()) return

        // Focus goes to the playing channel, or to the first row when no listed channel is
        // playing.
        val current = channels.indexOfFirst { playback.isCurrentChannel(it) }
        val targetPos = if (current >= 0) current else 0

        val afterFocus = FocusAction(this, 3)
        val list = binding.guideChannelList
        // A bound holder takes focus at once; otherwise the list scrolls the row three spacings
        // from the top and posts FocusWhenReady to run after the scroll.
        val holder = list.findViewHolderForAdapterPosition(targetPos)
        if (holder != null) {
            holder.itemView.requestFocus()
            afterFocus()
            return
        }
        (list.layoutManager as LinearLayoutManager)
            .scrollToPositionWithOffset(targetPos, itemSpacing * 3)
        list.post(FocusWhenReady(targetPos, 2, list, afterFocus))
    }

    /** Shows the schedule pane for the focused channel, loading it first if needed. */
    fun focusSchedule() {
        // lastFocusedChannel is -1 until a row gains focus, and getOrNull turns that into a silent
        // return.
        val channel = channelAdapter.items.getOrNull(lastFocusedChannel) ?: return
        // Matching by key means a different Channel object for the same channel still counts as
        // the one whose schedule is held.
        val sameChannel =
            selectedChannel?.let(ChannelKeys::keyOf) == ChannelKeys.keyOf(channel)
        // The pane opens only when the held schedule belongs to this channel and no debounced load
        // waits; an empty schedule opens nothing.
        if (sameChannel && scheduleLoader.pending == null) {
            if (scheduleAdapter.items.size == 0) return
            // Focus lands on the row from findLiveIndex, offset by twice the day width.
            val position = scheduleAdapter.findLiveIndex()
            binding.scheduleList.scrollToPositionAndFocus(position, dayWidth * 2)
            // The day list is inflated from its stub once, on first open; later calls reuse
            // dayList and dayAdapter.
            if (dayList == null) {
                val view = binding.dayListStub.inflate() as RecyclerView
                val adapter =
                    ContentAdapter(
                        ::selectTime,
                        ::onDayFocused,
                        ::onDayChosen,
                        guideKeys(4)
                    )
                view.layoutManager = LinearLayoutManager(activity)
                view.adapter = adapter
                view.setHasFixedSize(true)
                view.itemAnimator = null
                dayList = view
                dayAdapter = adapter
            }
            dayAdapter?.let { adapter ->
                val days = scheduleAdapter.days
                // The old count is read before assigning so applyCountChange can notify the
                // difference, for example 3 old days against 8 new.
                val size = adapter.items.size
                adapter.items = days
                adapter.applyCountChange(size, days.size)
            }
            setSection(GuideSection.SCHEDULE)
        } else {
            pendingSchedule = true
            // This is the same immediate flush as in closeGroups, here for the schedule loader.
            if (scheduleLoader.pending != null) {
                // Run the debounced schedule load right away instead of waiting.
                scheduleLoader.target.view.removeCallbacks(scheduleLoader.runnable)
                val pending = scheduleLoader.pending
                if (pending != null) {
                    scheduleLoader.pending = null
                    scheduleLoader.callback(pending)
                }
                return
            }
            // A running schedule job is left alone rather than restarted; a finished or cancelled
            // one is replaced.
            val job = scheduleJob
            if (job == null || !job.isActive) {
                loadSchedule(channel)
            }
        }
    }

    private fun loadCategory(target: Category) {
        // If the category is already shown and no load runs, no coroutine starts and only a
        // pending focus move is carried out.
        if (target == selectedCategory && pendingCategory == null) {
            if (focusPending) closeGroups()
            return
        }
        categoryJob?.cancel()
        pendingCategory = target
        categoryJob =
            activity.lifecycleScope.launch {
                scrollToLiveChannel(target)
            }
    }

    private fun loadSchedule(channel: Channel) {
        scheduleJob?.cancel()
        scheduleJob =
            activity.lifecycleScope.launch {
                loadChannelSchedule(channel)
            }
    }

    private fun onChannelFocused(position: Int) {
        lastFocusedChannel = position
        pendingSchedule = false
        val channel = channelAdapter.items.getOrNull(position) ?: return
        // Refocusing the row of the channel whose schedule is held skips the reload.
        if (selectedChannel?.let(ChannelKeys::keyOf) == ChannelKeys.keyOf(channel)) return

        // The loader holds the channel as pending until its posted runnable fires or focusSchedule
        // flushes it.
        scheduleLoader.load(channel)
    }

    fun showChannels(category: Category, channels: List<Channel>) {
        selectedCategory = category
        binding.guideCategoryTitle.text = host.activity.categoryTitle(category)
        binding.guideEmptyView.visibility =
            if (channels.isEmpty()) View.VISIBLE else View.GONE
        val current = playback.currentChannel()
        val size = channelAdapter.items.size
        channelAdapter.items = channels
        // selectedKey carries the playing channel's key, or null when nothing plays.
        channelAdapter.selectedKey = current?.let(ChannelKeys::keyOf)
        channelAdapter.applyCountChange(size, channels.size)
        // Reset so focusSchedule returns early until a row of the new list gains focus.
        lastFocusedChannel = -1

        // Drop the schedule of the previously shown channel.
        scheduleLoader.cancel()
        scheduleJob?.cancel()
        selectedChannel = null
        // liveTo of Long.MAX_VALUE means no start time reaches it, so no catch-up icon shows while
        // the pane is empty.
        scheduleAdapter.submit(ScheduleAdapter.EMPTY, System.currentTimeMillis(), Long.MAX_VALUE)

        // The programme fetch for the new list replaces any fetch still running for the previous
        // one.
        channelsJob?.cancel()
        channelsJob =
            activity.lifecycleScope.launch {
                fetchProgrammes(channels)
            }
    }

    private fun onDayFocused(position: Int) {
        // Focusing a day only scrolls the schedule; choosing one in onDayChosen also moves focus
        // there and switches to SCHEDULE.
        binding.scheduleList.scrollToPosition(scheduleAdapter.positionOfDay(position))
    }

    private fun onDayChosen(position: Int) {
        binding.scheduleList.scrollToPositionAndFocus(
            scheduleAdapter.positionOfDay(position),
            dayWidth * 2
        )
        setSection(GuideSection.SCHEDULE)
    }

    fun setSection(
        newMode: GuideSection
    ) {
        mode = newMode
        // showChannels is true only in GROUPS, where the group list shows and the channels header
        // and divider hide. In CHANNELS the group list, schedule header and day list hide;
        // SCHEDULE and DAYS hide the channels pane and show the schedule header and day list.
        val showChannels = newMode == GuideSection.GROUPS
        val showSchedule =
            newMode == GuideSection.SCHEDULE ||
                newMode == GuideSection.DAYS
        groupList?.visibility =
            if (showChannels) View.VISIBLE else View.GONE
        binding.channelsPane.visibility =
            if (showSchedule) View.GONE else View.VISIBLE
        binding.channelsHeader.visibility =
            if (showChannels) View.GONE else View.VISIBLE
        binding.scheduleHeader.visibility =
            if (showSchedule) View.VISIBLE else View.GONE
        dayList?.visibility =
            if (showSchedule) View.VISIBLE else View.GONE
        binding.channelsDivider.visibility =
            if (showChannels) View.GONE else View.VISIBLE
    }

    fun selectTime(timestamp: Long, offset: Int): String {
        // Offset counts days from today. Example: offset 2 gives an abbreviated weekday and date
        // with no year.
        return when (offset) {
            -1 -> activity.getString(R.string.yesterday)
            0 -> activity.getString(R.string.today)
            1 -> activity.getString(R.string.tomorrow)
            else ->
                DateUtils.formatDateTime(
                    activity,
                    timestamp,
                    DateUtils.FORMAT_SHOW_WEEKDAY or
                            DateUtils.FORMAT_NO_YEAR or
                            DateUtils.FORMAT_SHOW_DATE or
                            DateUtils.FORMAT_ABBREV_WEEKDAY or
                            DateUtils.FORMAT_ABBREV_MONTH
                )
        }
    }

    fun showProgrammeDetails(programme: Programme) {
        binding.detailsTitle.text = programme.title
        val start = programme.start
        val date =
            DateUtils.formatDateTime(
                activity,
                start,
                DateUtils.FORMAT_SHOW_WEEKDAY or
                        DateUtils.FORMAT_SHOW_DATE or
                        DateUtils.FORMAT_ABBREV_ALL
            )
        val from = timeFormat.format(Date(start))
        val to = timeFormat.format(Date(programme.stop))
        binding.detailsTime.text = activity.getString(R.string.programme_time, date, from, to)
        // A null description shows as empty text.
        binding.detailsDescription.text = programme.description ?: ""
    }

    fun openCategoryOptions(category: Category) {
        // The auto-hide is removed here and not re-posted, so the overlay stays up while the
        // options show.
        binding.guideOverlay.removeCallbacks(hideRunnable)
        val position =
            groupAdapter?.indexOfCategory(category) ?: 0
        host.activity.showCategory(
            category,
            true,
            PlayerAction(
                position,
                1,
                this,
                category
            )
        )
    }


    fun showProgrammeOptions(programme: Programme) {
        // As in openCategoryOptions, the pending auto-hide is removed without being re-posted.
        binding.guideOverlay.removeCallbacks(hideRunnable)
        host.activity.showDetails(
            programme,
                MenuEntryAction(
                    this,
                    6,
                    programme
                )
        )
    }

    fun restartAutoHide() {
        binding.guideOverlay.removeCallbacks(hideRunnable)
        // Removing first leaves a single pending hide, so each call restarts the full 15000 ms
        // countdown.
        binding.guideOverlay.postDelayed(hideRunnable, 15000L)
    }

    private fun onChannelClicked(position: Int) {
        // Positions outside the list are ignored.
        channelAdapter.items.getOrNull(position)?.let(activity::playChannel)
    }

    /** The key handler of a guide list: KeyDispatcher's case [kind] (2 channels, 4 days, 7 schedule). */
    @Suppress("UNCHECKED_CAST")
    private fun guideKeys(kind: Int) = KeyDispatcher(kind, this) as (Int, KeyEvent) -> Boolean
}
