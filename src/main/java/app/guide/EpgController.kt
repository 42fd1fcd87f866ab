package app.guide

import app.callbacks.FocusAction
import app.data.ChannelKeys
import app.databinding.ActivityBinding
import app.display.ChannelPlayer
import app.epg.EpgRepository
import app.recycler.DebouncedLoader
import app.recycler.RecyclerViewUtils
import app.tasks.UpdateInfo
import app.ui.actions.DPAD
import app.ui.actions.KeyDispatcher
import app.ui.attrs.ActivityHolder
import app.ui.focus.FocusWhenReady
import app.view.ViewTarget
import com.elrizo.tv.R
import app.data.model.Channel
import app.data.model.Programme
import app.ui.actions.Category
import app.ui.actions.ContentAdapter
import com.elrizo.tv.ui.main.MainActivity
import app.ui.actions.MainActivityAction3
import app.ui.actions.PlayerAction
import android.text.format.DateUtils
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
    private val activity: MainActivity,
    private val binding: ActivityBinding,
    private val playback: ChannelPlayer,
    private val epg: EpgRepository,
    private val timeFormat: DateFormat,
    private val host: ActivityHolder
) {
    /**
     * Read-only outside this class; hideOverlay is the only place shown that clears it.
     */
    var visible = false
        private set

    private var selectedCategory: Category? = null
    private var selectedChannel: Channel? = null
    private var pendingSchedule = false

    private var focusPending = false
    private var pendingCategory: Category? = null
    private var scheduleJob: Job? = null
    private var categoryJob: Job? = null
    private var channelsJob: Job? = null
    private val itemSpacing =
        activity.resources.getDimensionPixelSize(R.dimen.list_item_spacing)
    private val dayWidth =
        activity.resources.getDimensionPixelSize(R.dimen.epg_day_width)
    private val channelHeight =
        activity.resources.getDimensionPixelSize(R.dimen.epg_channel_height)
    private val channelAdapter =
        ProgrammeAdapter(::onChannelFocused, ::onChannelClicked, ::onChannelKey)
    private val programmeAdapter =
        ProgrammeAdapter2(
            timeFormat = timeFormat,
            labelFormatter = ::dayLabel,
            onDetails = ::showProgrammeDetails,
            onClick = ::onScheduleClicked,
            onDescription = ::showDescription,
            onKey = ::onScheduleKey
        )
    private var dayAdapter: ContentAdapter? = null

    private var categoryList: RecyclerView? = null
    private var dayList: RecyclerView? = null
    private var mode = UpdateEventType.CHANNELS
    private var categoryAdapter: ContentAdapter? = null

    private var channelIndex = -1
    private var programmeIndex = -1

    private val categoryLoader: DebouncedLoader<Category>

    private val scheduleLoader: DebouncedLoader<Channel>
    private val hideRunnable: UpdateInfo

    init {
        // Both loaders post their delayed work on the same overlay view.
        val overlayTarget = ViewTarget(binding.overlay)
        categoryLoader =
            DebouncedLoader<Category>(overlayTarget) { c ->
                loadCategory(c)
            }
        scheduleLoader =
            DebouncedLoader<Channel>(overlayTarget) { c ->
                loadSchedule(c)
            }
        hideRunnable = UpdateInfo(this, 15)
        with(binding.channelList) {
            layoutManager = LinearLayoutManager(activity)
            adapter = channelAdapter
            setHasFixedSize(true)
            itemAnimator = null
        }
        with(binding.programmeList) {
            layoutManager = LinearLayoutManager(activity)
            adapter = programmeAdapter
            itemAnimator = null
        }
    }

    /**
     * Safe to call repeatedly, since the early return makes a second call do nothing.
     */
    fun hideOverlay() {
        if (!visible) return
        visible = false
        binding.overlay.visibility = View.GONE
        binding.overlay.removeCallbacks(hideRunnable)
        // Cancel any in-flight or delayed EPG work so nothing touches a hidden pane.
        categoryLoader.cancel()
        scheduleLoader.cancel()
        scheduleJob?.cancel()
        categoryJob?.cancel()
        channelsJob?.cancel()
        // Clearing these stops a load that completes later from reopening the schedule or moving
        // focus.
        pendingSchedule = false
        focusPending = false
        pendingCategory = null
    }

    private fun onScheduleClicked(programme: Programme) {
        // A click before any schedule has loaded is ignored.
        val channel = selectedChannel ?: return
        // The programme airing now plays its channel and closes the guide; any other programme
        // opens its options instead.
        if (programme.containsNow()) {
            hideOverlay()
            playback.play(channel)
        } else {
            showProgrammeOptions(programme)
        }
    }

    private fun showDescription(programme: Programme) {
        activity.showDetails(programme, null)
    }

    /** Re-evaluates which pane should hold focus once data has settled. */
    fun restoreFocus() {
        // The category under focus in the category list wins over the one last shown, and -1 falls
        // back to selectedCategory.
        val focusedPos = categoryList?.let(RecyclerViewUtils::getFocusedPosition) ?: -1
        val focusedCategory = categoryAdapter?.items?.getOrNull(focusedPos) as Category?
        val target = focusedCategory ?: selectedCategory
        // Settled means no debounced load is queued, none is in flight, and the focused category
        // is the one already shown.
        val categoriesSettled =
            categoryLoader.pending == null &&
                pendingCategory == null &&
                target == selectedCategory
        if (!categoriesSettled) {
            // The flag makes the completing load call back into restoreFocus, so focus is placed
            // once channels exist.
            focusPending = true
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
            // A load already in flight will call back itself, so a second one is not started.
            if (pendingCategory == null && target != null) loadCategory(target)
            return
        }
        // Cleared before the empty check, so an empty category does not keep retrying focus.
        focusPending = false
        val channels = channelAdapter.items
        if (channels.isEmpty()) return

        val current = channels.indexOfFirst { playback.isPlaying(it) }
        // Focus goes to the playing channel, or to the first row when none of these channels is
        // playing.
        val targetPos = if (current >= 0) current else 0

        val afterFocus = FocusAction(this, 3)
        val list = binding.channelList
        val holder = list.findViewHolderForAdapterPosition(targetPos)
        // A holder exists only when the row is laid out, and only then can it take focus at once.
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
    fun openSchedule() {
        // channelIndex is -1 until a row gains focus, and getOrNull turns that into a silent
        // return.
        val channel = channelAdapter.items.getOrNull(channelIndex) ?: return
        // Channels are matched by ChannelKeys.keyOf, not by object equality.
        val sameChannel =
            selectedChannel?.let(ChannelKeys::keyOf) == ChannelKeys.keyOf(channel)
        // Same key and nothing queued means the adapter already holds this channel's schedule.
        if (sameChannel && scheduleLoader.pending == null) {
            if (programmeAdapter.items.size == 0) return
            val position = programmeAdapter.findLiveIndex()
            RecyclerViewUtils.scrollToPositionAndFocus(binding.programmeList, position, dayWidth * 2)
            // The day list stub is inflated on first use only, because a stub can be inflated just
            // once.
            if (dayList == null) {
                val view = binding.dayListStub.inflate() as RecyclerView
                val adapter =
                    ContentAdapter(
                        ::dayLabel,
                        ::onDayFocused,
                        ::onDayChosen,
                        ::onDayKey
                    )
                view.layoutManager = LinearLayoutManager(activity)
                view.adapter = adapter
                view.setHasFixedSize(true)
                view.itemAnimator = null
                dayList = view
                dayAdapter = adapter
            }
            dayAdapter?.let { adapter ->
                val days = programmeAdapter.groups
                // The old count is taken before the swap so applyCountChange can compare old and
                // new sizes.
                val size = adapter.items.size
                adapter.items = days
                RecyclerViewUtils.applyCountChange(adapter, size, days.size)
            }
            setMode(UpdateEventType.SCHEDULE)
        } else {
            // loadSchedule checks this flag when it finishes and calls openSchedule again.
            pendingSchedule = true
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
            val job = scheduleJob
            // An active job is left running rather than restarted for the same request.
            if (job == null || !job.isActive) {
                loadSchedule(channel)
            }
        }
    }

    private fun loadCategory(target: Category) {
        // When the category is already shown and nothing is in flight, only a pending focus
        // request is served.
        if (target == selectedCategory && pendingCategory == null) {
            if (focusPending) restoreFocus()
            return
        }
        // Only the most recent request may deliver channels, so an older one is cancelled.
        categoryJob?.cancel()
        pendingCategory = target
        categoryJob =
            activity.lifecycleScope.launch {
                val channels = epg.channelsIn(target)
                // Cleared before showChannels so restoreFocus sees the category as settled.
                pendingCategory = null
                showChannels(target, channels)
                if (focusPending) restoreFocus()
            }
    }

    private fun loadSchedule(channel: Channel) {
        scheduleJob?.cancel()
        scheduleJob =
            activity.lifecycleScope.launch {
                val schedule = epg.scheduleFor(channel)
                // Set only once the schedule has arrived, so a matching selectedChannel means the
                // adapter holds its programmes.
                selectedChannel = channel
                programmeAdapter.submit(schedule, System.currentTimeMillis(), epg.catchupStart(channel))
                if (pendingSchedule) {
                    pendingSchedule = false
                    openSchedule()
                }
            }
    }

    private fun onChannelFocused(position: Int) {
        channelIndex = position
        // Focus moving to another row drops a schedule request made for the previous one.
        pendingSchedule = false
        val channel = channelAdapter.items.getOrNull(position) ?: return
        // Re-focusing the channel whose schedule is loaded does not reload it.
        if (selectedChannel?.let(ChannelKeys::keyOf) == ChannelKeys.keyOf(channel)) return

        scheduleLoader.load(channel)
    }

    fun showChannels(category: Category, channels: List<Channel>) {
        selectedCategory = category
        binding.categoryTitle.text = host.activity.getStatusMessage(category)
        binding.emptyView.visibility =
            if (channels.isEmpty()) View.VISIBLE else View.GONE
        val current = playback.currentChannel()
        val size = channelAdapter.items.size
        channelAdapter.items = channels
        channelAdapter.playingKey = current?.let(ChannelKeys::keyOf)
        channelAdapter.selectedKeys = emptySet()
        RecyclerViewUtils.applyCountChange(channelAdapter, size, channels.size)
        // Reset so openSchedule does nothing until a row in the new list gains focus.
        channelIndex = -1

        // Drop the schedule of the previously shown channel.
        scheduleLoader.cancel()
        scheduleJob?.cancel()
        selectedChannel = null
        // liveTo of Long.MAX_VALUE hides every catch-up icon in the emptied schedule.
        programmeAdapter.submit(ProgrammeAdapter2.EMPTY, System.currentTimeMillis(), Long.MAX_VALUE)

        // Only the latest channel list is preloaded.
        channelsJob?.cancel()
        channelsJob =
            activity.lifecycleScope.launch {
                epg.preload(channels)
            }
    }

    private fun onDayFocused(position: Int) {
        binding.programmeList.scrollToPosition(programmeAdapter.positionForGroup(position))
    }

    private fun onDayChosen(position: Int) {
        RecyclerViewUtils.scrollToPositionAndFocus(
            binding.programmeList,
            programmeAdapter.positionForGroup(position),
            dayWidth * 2
        )
        setMode(UpdateEventType.SCHEDULE)
    }

    private fun setMode(
        newMode: UpdateEventType
    ) {
        mode = newMode
        // GROUPS shows the category list, SCHEDULE and DAYS show the schedule side, and any other
        // mode shows the channels pane alone.
        val showChannels = newMode == UpdateEventType.GROUPS
        val showSchedule =
            newMode == UpdateEventType.SCHEDULE ||
                newMode == UpdateEventType.DAYS
        categoryList?.visibility =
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

    private fun dayLabel(timestamp: Long, offset: Int): String {
        // offset counts days from today, so -1, 0 and 1 get words and other days get an
        // abbreviated weekday and date with no year.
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

    private fun showProgrammeDetails(programme: Programme) {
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
        // A null description becomes empty text so the previous programme's text does not stay on
        // screen.
        binding.detailsDescription.text = programme.description ?: ""
    }

    fun openCategory(category: Category) {
        // Auto-hide is stopped while the category screen is open.
        binding.overlay.removeCallbacks(hideRunnable)
        val position =
            categoryAdapter?.indexOfCategory(category) ?: 0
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
        binding.overlay.removeCallbacks(hideRunnable)
        host.activity.showDetails(
            programme,
                MainActivityAction3(
                    this,
                    6,
                    programme
                )
        )
    }

    /**
     * Removing first leaves at most one pending hide, so each call restarts the full 15000 ms
     * delay.
     */
    fun restartAutoHide() {
        binding.overlay.removeCallbacks(hideRunnable)
        binding.overlay.postDelayed(hideRunnable, 15000L)
    }

    private fun onChannelClicked(position: Int) {
        channelAdapter.items.getOrNull(position)?.let(activity::playChannel)
    }

    private fun onScheduleKey(
        position: Int,
        event: KeyEvent
    ): Boolean {
        // Delegate left/right/up to activity handling
        val result = KeyDispatcher.direction(
                event,
                DPAD.LEFT to {
                    KeyDispatcher.back(
                        binding.programmeList,
                        position
                    )
                },
                DPAD.RIGHT to {
                    KeyDispatcher.forward(
                        binding.programmeList,
                        position
                    )
                },
                DPAD.UP to { true }
            )

        // A null result, meaning no listed direction handled the key, is reported as not handled.
        return result ?: false
    }

    private fun onDayKey(
        position: Int,
        keyEvent: KeyEvent
    ): Boolean {
        // RIGHT moves into the programme list at position 0, while LEFT and UP at the top of the
        // list are consumed here.
        return KeyDispatcher.direction(
            keyEvent,
            DPAD.UP to { KeyDispatcher.back(dayList, position) },
            DPAD.DOWN to { KeyDispatcher.forward(dayList, position) },
            DPAD.LEFT to { true },
            DPAD.RIGHT to { KeyDispatcher.forward(binding.programmeList, 0) }
        ) ?: false
    }

    private fun onChannelKey(
        position: Int,
        keyEvent: KeyEvent
    ): Boolean {
        return KeyDispatcher.direction(
            keyEvent,
            DPAD.LEFT to {
                KeyDispatcher.back(binding.channelList, position)
            },
            DPAD.RIGHT to {
                KeyDispatcher.forward(binding.channelList, position)
            },
            DPAD.UP to { true }
        ) ?: false
    }
}
