/*
 * Routes the main screen's and the programme guide's list key events and schedule selections
 * through one two-argument function, with [switchId] choosing the handler and [receiver] cast to
 * MainActivity for ids 0 and 1 and to EpgController for the rest. Key handlers take a list
 * position and a KeyEvent and return true when the key is consumed, so a false result lets the
 * RecyclerView's normal focus search move on. Most lists share a wrap-round rule: the first Up or
 * Down press (no repeat) at either end of a list of two or more items jumps to the opposite end.
 * The guide's channel handler builds the group list on demand and gives its adapter a dispatcher
 * with id 5, so handler 5 serves the panel that handler 2 opens.
 */
package app.ui.actions

import android.view.KeyEvent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.guide.adapter.ChannelListMode
import com.elrizo.tv.R
import com.elrizo.tv.ui.main.MainActivity
import app.epg.ScrollDirection
import app.guide.EpgController
import app.guide.GuideSection
import app.data.model.Channel
import navigation.ChannelState
import app.recycler.RecyclerViewUtils
import util.channelKeyOf

/** Key and selection handlers of the main screen and the guide; [switchId] picks the handler. */
class KeyDispatcher(private val switchId: Int, private val receiver: Any) : (Any?, Any?) -> Any? {

    /**
     * Covers the cast of a KeyDispatcher to (Int, KeyEvent) -> Boolean when the group list adapter
     * is built in handler 2.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(first: Any?, second: Any?): Any? {
        return when (switchId) {
            0 -> { // Category list keys on the main screen
                // Taking the position as Number accepts any boxed numeric type the caller passes.
                val position = (first as Number).toInt()
                val event = second as KeyEvent
                val activity = receiver as MainActivity
                val down = event.action == KeyEvent.ACTION_DOWN
                when (event.keyCode) {
                    // Left moves focus out of the category list on press, and both press and
                    // release are consumed through the final true.
                    KeyEvent.KEYCODE_DPAD_LEFT -> {
                        if (down) {
                            activity.focusView()
                        }
                    }
                    KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        if (down) {
                            activity.applyPendingSelection()
                        }
                        // Only the press is consumed, so the release of Right reaches the next
                        // handler after applyPendingSelection has run.
                        return down
                    }
                    else -> {
                        // Up/Down past either end wraps round to the other end.
                        val itemCount = activity.categoryAdapter.items.size
                        // Releases never wrap, so a full press wraps once.
                        val wrapTo = if (event.action != KeyEvent.ACTION_DOWN) {
                            -1
                        } else {
                            val step = when (event.keyCode) {
                                KeyEvent.KEYCODE_DPAD_UP -> -1
                                KeyEvent.KEYCODE_DPAD_DOWN -> 1
                                else -> 0
                            }
                            when {
                                // A held key (repeatCount above 0) never wraps, so holding Down
                                // stops at the last category instead of cycling; a single item has
                                // nothing to wrap to.
                                itemCount < 2 || event.repeatCount > 0 -> -1
                                // Example with 5 categories: Up at position 0 gives 4, Down at 4
                                // gives 0, and Down at 2 gives -1 so the list scrolls normally.
                                step < 0 && position == 0 -> itemCount - 1
                                step > 0 && position == itemCount - 1 -> 0
                                else -> -1
                            }
                        }
                        if (wrapTo >= 0) {
                            val list = activity.binding.categoryList
                            // The offset of two row heights is passed to scrollToPositionAndFocus
                            // with the wrapped position.
                            RecyclerViewUtils.scrollToPositionAndFocus(list, wrapTo, 2 * activity.resources.getDimensionPixelSize(R.dimen.row_height))
                        }
                        return wrapTo >= 0
                    }
                }
                // Only Left reaches here; Right and Up/Down return their own results above.
                true
            }
            1 -> { // Channel list keys on the main screen
                val position = (first as Number).toInt()
                val event = second as KeyEvent
                val activity = receiver as MainActivity
                val guideTime = activity.clock
                val channelData = activity.channelData
                val keyCode = event.keyCode
                // In reorder mode the D-pad moves the selected channel when focus sits on it, and
                // otherwise only navigates.
                if (channelData.mode == ChannelListMode.REORDER) {
                    val dir = when (keyCode) {
                        KeyEvent.KEYCODE_DPAD_UP -> ScrollDirection.UP
                        KeyEvent.KEYCODE_DPAD_DOWN -> ScrollDirection.DOWN
                        KeyEvent.KEYCODE_DPAD_LEFT -> ScrollDirection.TO_TOP
                        KeyEvent.KEYCODE_DPAD_RIGHT -> ScrollDirection.TO_BOTTOM
                        else -> return false
                    }
                    val channel = channelData.findSelected()
                    if (channel != null) {
                        val target = channelData.channels.getOrNull(position)
                        // Channels are compared by key rather than by index, so the move applies
                        // only when the focused row is the selected channel.
                        if (target?.channelKeyOf() == channel.channelKeyOf()) {
                            // The key acts on the channel being moved.
                            if (event.action != KeyEvent.ACTION_DOWN) return true
                            val count = channelData.channels.size
                            // Destination is clamped to the list: Down on the last of 5 gives 4 =
                            // position, so nothing moves.
                            val dest = when (dir) {
                                ScrollDirection.UP -> (position - 1).coerceAtLeast(0)
                                ScrollDirection.DOWN -> (position + 1).coerceAtMost(count - 1)
                                ScrollDirection.TO_TOP -> 0
                                ScrollDirection.TO_BOTTOM -> count - 1
                            }
                            if (dest != position) {
                                // Move the item in the list itself, then notify the adapter of the move.
                                val list = channelData.channels as? ArrayList<Channel>
                                if (list != null && position != dest) {
                                    if (position != dest && position in 0 until list.size &&
                                        dest in 0 until list.size) list.add(dest, list.removeAt(position))
                                    // Indices have shifted, so the selected index is looked up
                                    // again from the selected id.
                                    channelData.selectedIndex = channelData.indexOfChannel(channelData.selectedId)
                                    channelData.notifyItemMoved(position, dest)
                                }
                                // The channel order has changed; keep the moved channel in view.
                                activity.orderChanged = true
                                activity.binding.channelRecycler.scrollToPosition(dest)
                                activity.selectedChannelIndex = dest
                                activity.refreshGuide()
                            }
                            return true
                        }
                    }
                    // Left and Right off the selected channel are consumed without effect, so they
                    // cannot leave the list while reordering.
                    if (dir != ScrollDirection.UP && dir != ScrollDirection.DOWN) return true
                    val count = channelData.channels.size
                    // Up/Down off the selected channel follow the same wrap rule as the other
                    // lists.
                    val wrapTo = if (event.action != KeyEvent.ACTION_DOWN) -1 else {
                        val step = if (dir == ScrollDirection.UP) -1 else 1
                        when {
                            count < 2 || event.repeatCount > 0 -> -1
                            step < 0 && position == 0 -> count - 1
                            step > 0 && position == count - 1 -> 0
                            else -> -1
                        }
                    }
                    if (wrapTo >= 0) activity.scrollToPosition(wrapTo)
                    wrapTo >= 0
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    val wrapTo = if (event.action != KeyEvent.ACTION_DOWN) {
                        -1
                    } else {
                        val size = channelData.channels.size
                        val step = when (event.keyCode) {
                            KeyEvent.KEYCODE_DPAD_UP -> -1
                            KeyEvent.KEYCODE_DPAD_DOWN -> 1
                            else -> 0
                        }
                        when {
                            size < 2 || event.repeatCount > 0 -> -1
                            step < 0 && position == 0 -> size - 1
                            step > 0 && position == size - 1 -> 0
                            else -> -1
                        }
                    }
                    if (wrapTo >= 0) {
                        activity.scrollToPosition(wrapTo)
                    }
                    wrapTo >= 0
                } else if (channelData.mode != null) {
                    if (event.action == KeyEvent.ACTION_DOWN && event.repeatCount == 0) {
                        when (event.keyCode) {
                            KeyEvent.KEYCODE_DPAD_LEFT -> activity.updateMarkedItems(channelData.channels, false)
                            KeyEvent.KEYCODE_DPAD_RIGHT -> activity.updateMarkedItems(channelData.channels, true)
                        }
                    }
                    true
                } else {
                    val currentChannel = channelData.channels[position]
                    val programs = channelData.programmesOf(currentChannel)
                    val nowPlaying = activity.findCurrentProgramme(currentChannel)
                    val isKeyDown = event.action == KeyEvent.ACTION_DOWN
                    when (event.keyCode) {
                        KeyEvent.KEYCODE_DPAD_LEFT -> {
                            // The programme counts as live when the guide's start time lies in
                            // [start, stop); with no current programme, the guide's enabled flag
                            // decides.
                            val isLive = if (nowPlaying != null) {
                                nowPlaying.start <= guideTime.startTime && guideTime.startTime < nowPlaying.stop
                            } else guideTime.enabled

                            val channelState = activity.channelState
                            // A short press on a live programme opens the menu on release; otherwise step back.
                            val action = when {
                                isKeyDown && event.repeatCount == 0 -> {
                                    channelState.openMenuOnRelease = isLive
                                    if (isLive) ChannelState.NONE else ChannelState.STEP_BACK
                                }

                                isKeyDown -> {
                                    channelState.openMenuOnRelease = false
                                    ChannelState.STEP_BACK
                                }

                                // A release after a repeat finds the flag cleared and does
                                // nothing.
                                channelState.openMenuOnRelease -> {
                                    channelState.openMenuOnRelease = false
                                    ChannelState.OPEN_MENU
                                }

                                else -> ChannelState.NONE
                            }

                            when (action) {
                                ChannelState.NONE -> Unit
                                // Stepping back and Rewind both go through seekToProgram with the
                                // channel's programmes and the current one.
                                ChannelState.STEP_BACK -> activity.seekToProgram(programs, nowPlaying)
                                ChannelState.OPEN_MENU -> activity.showMenu()
                            }
                            true
                        }

                        KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> {
                            // Releases of Right and Fast Forward are consumed without action.
                            if (!isKeyDown) true
                            else {
                                val nextProgramme = if (nowPlaying != null) {
                                    // The first programme in list order that starts at or after
                                    // the current one ends.
                                    programs.firstOrNull { it.start >= nowPlaying.stop }
                                } else {
                                    // Without a current programme, the first one starting strictly
                                    // after the initial time is taken.
                                    programs.firstOrNull { it.start > guideTime.initialTime }
                                }

                                // With no programmes, step half an hour ahead, up to a day past now.
                                when {
                                    nextProgramme != null -> activity.seekToTime(nextProgramme.start)
                                    // 86_400_000 ms is a day and 1_800_000 ms half an hour: with
                                    // initial time 10:00 and start time 9:00, Right seeks to
                                    // 10:30; once initial time reaches 9:00 the next day, nothing
                                    // happens. A channel with programmes but none ahead also does
                                    // nothing.
                                    programs.isEmpty() && guideTime.initialTime < guideTime.startTime + 86_400_000L ->
                                        activity.seekToTime(guideTime.initialTime + 1_800_000L)
                                }
                                true
                            }
                        }

                        KeyEvent.KEYCODE_MEDIA_REWIND -> {
                            if (isKeyDown) activity.seekToProgram(programs, nowPlaying)
                            true
                        }

                        else -> false
                    }
                }
            }
            2 -> { // Guide channel list keys
                val position = (first as Number).toInt()
                val event = second as KeyEvent
                val guide = receiver as EpgController
                val binding = guide.binding
                val down = event.action == KeyEvent.ACTION_DOWN
                // Every key except Up/Down is consumed, including releases.
                var consumed = true
                when (event.keyCode) {
                    KeyEvent.KEYCODE_DPAD_LEFT -> {
                        // The group panel opens only on the first press, so holding Left does not
                        // restart the slide.
                        if (down && event.repeatCount == 0) {
                            val root = guide.host
                            val context = guide.context
                            var list = guide.groupList
                            if (list == null) {
                                // The group list is inflated on first use.
                                list = binding.groupListStub.inflate() as RecyclerView
                                // The adapter takes callbacks for select, preview and options, and
                                // a dispatcher with id 5 for its keys.
                                val adapter = ContentAdapter(
                                    { category: Category -> guide.selectCategory(category) },
                                    { category: Category -> guide.previewCategory(category) },
                                    guide::openCategoryOptions,
                                    KeyDispatcher(5, guide) as (Int, KeyEvent) -> Boolean)
                                list.layoutManager = LinearLayoutManager(context)
                                list.adapter = adapter
                                list.setHasFixedSize(true)
                                list.itemAnimator = null
                                guide.groupList = list
                                guide.groupAdapter = adapter
                            }
                            // Returns true (consumed) when no group adapter is set, without
                            // opening the panel.
                            val adapter = guide.groupAdapter ?: return true
                            val items = root.activity.categoryAdapter.items
                            // The adapter holds the main screen's own category list; it is
                            // reloaded only when that list object has been replaced.
                            if (adapter.items !== items) {
                                adapter.items = items
                                adapter.notifyDataSetChanged()
                            }

                            guide.setSection(GuideSection.GROUPS)
                            // The panel starts one panel width to the left and slides into place
                            // over 150 ms.
                            list.translationX = -context.resources.getDimension(R.dimen.catpanel_width)
                            list.animate().translationX(0f).setDuration(150L).start()

                            val groupName = guide.selectedCategory
                            // Focus lands on the guide's selected category, or on the first row
                            // when none is selected or it is not in the list.
                            val pos = groupName?.let { adapter.indexOfCategory(it) }?.takeIf { it >= 0 } ?: 0
                            RecyclerViewUtils.scrollToPositionAndFocus(list, pos, 2 * guide.groupRowHeight)
                        }
                    }
                    KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        if (down) {
                            // Right moves focus to the schedule on press; both press and release
                            // are consumed.
                            guide.focusSchedule()
                        }
                    }
                    else -> {
                        // Up/Down past either end wraps round to the other end.
                        val itemCount = guide.channelAdapter.items.size
                        val wrapTo = if (event.action != KeyEvent.ACTION_DOWN) {
                            -1
                        } else {
                            val step = when (event.keyCode) {
                                KeyEvent.KEYCODE_DPAD_UP -> -1
                                KeyEvent.KEYCODE_DPAD_DOWN -> 1
                                else -> 0
                            }
                            when {
                                itemCount < 2 || event.repeatCount > 0 -> -1
                                step < 0 && position == 0 -> itemCount - 1
                                step > 0 && position == itemCount - 1 -> 0
                                else -> -1
                            }
                        }
                        if (wrapTo >= 0) {
                            // The guide's channel list uses an offset of three channel rows, wider
                            // than the two-row offset of the category and group lists.
                            RecyclerViewUtils.scrollToPositionAndFocus(binding.guideChannelList, wrapTo, 3 * guide.channelRowHeight)
                        }
                        consumed = wrapTo >= 0
                    }
                }
                consumed
            }
            3 -> { // Schedule selection
                // Schedule selection passes a long and an int to selectTime and returns whatever
                // it returns; id 6 does the same.
                val longValue = (first as Number).toLong()
                val intValue = (second as Number).toInt()
                (receiver as EpgController).selectTime(longValue, intValue)
            }
            4 -> { // Day list keys
                val position = (first as Number).toInt()
                val event = second as KeyEvent
                val guide = receiver as EpgController
                when (event.keyCode) {
                    KeyEvent.KEYCODE_DPAD_LEFT -> {
                        if (event.action == KeyEvent.ACTION_DOWN) {
                            // Left jumps to the day's first slot in the schedule only when
                            // positionOfDay finds one (index 0 or more).
                            val slotIdx = guide.scheduleAdapter.positionOfDay(position)
                            if (slotIdx >= 0) {
                                guide.setSection(GuideSection.SCHEDULE)
                                RecyclerViewUtils.scrollToPositionAndFocus(guide.binding.scheduleList, slotIdx, guide.scheduleOffset)
                            }
                        }
                        // Left is consumed on press and release even when no slot is found.
                        true
                    }
                    // Right is consumed so focus cannot leave the day list to the right.
                    KeyEvent.KEYCODE_DPAD_RIGHT -> true
                    else -> false
                }
            }
            5 -> { // Group list keys
                val position = (first as Number).toInt()
                val event = second as KeyEvent
                val guide = receiver as EpgController
                // Without a group list no key is consumed.
                val view = guide.groupList ?: return false
                val down = event.action == KeyEvent.ACTION_DOWN
                var consumed = true
                when (event.keyCode) {
                    KeyEvent.KEYCODE_DPAD_LEFT -> {
                        if (down) {
                            // Left on the group list goes back to the first group instead of
                            // leaving the panel.
                            RecyclerViewUtils.scrollToPositionAndFocus(view, 0, 0)
                        }
                    }
                    KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        if (down) {
                            // Only the first press closes the panel, so a held Right does not act
                            // again on whatever takes focus next.
                            if (event.repeatCount == 0) guide.closeGroups()
                        }
                    }
                    else -> {
                        // Up/Down past either end wraps round to the other end.
                        val itemCount = guide.groupAdapter?.items?.size ?: 0
                        val wrapTo = if (event.action != KeyEvent.ACTION_DOWN) {
                            -1
                        } else {
                            val step = when (event.keyCode) {
                                KeyEvent.KEYCODE_DPAD_UP -> -1
                                KeyEvent.KEYCODE_DPAD_DOWN -> 1
                                else -> 0
                            }
                            when {
                                itemCount < 2 || event.repeatCount > 0 -> -1
                                step < 0 && position == 0 -> itemCount - 1
                                step > 0 && position == itemCount - 1 -> 0
                                else -> -1
                            }
                        }
                        if (wrapTo >= 0) {
                            RecyclerViewUtils.scrollToPositionAndFocus(view, wrapTo, 2 * guide.groupRowHeight)
                        }
                        consumed = wrapTo >= 0
                    }
                }
                consumed
            }
            6 -> { // Schedule selection
                val longValue = (first as Number).toLong()
                val intValue = (second as Number).toInt()
                (receiver as EpgController).selectTime(longValue, intValue)
            }
            else -> { // Schedule list keys
                val position = (first as Number).toInt()
                val event = second as KeyEvent
                val guide = receiver as EpgController
                // Only presses act, yet every event is consumed, so no key leaves the schedule
                // list through default focus search.
                if (event.action == KeyEvent.ACTION_DOWN) {
                    when (event.keyCode) {
                        KeyEvent.KEYCODE_DPAD_LEFT -> {
                            guide.setSection(GuideSection.CHANNELS)
                            // The channel list regains the last focused channel, else the current
                            // channel, else the first row.
                            val channelIdx = if (guide.lastFocusedChannel >= 0) guide.lastFocusedChannel else guide.currentChannel
                            RecyclerViewUtils.scrollToPositionAndFocus(guide.binding.guideChannelList, channelIdx.takeIf { it >= 0 } ?: 0, guide.channelRowHeight * 3)
                        }
                        KeyEvent.KEYCODE_DPAD_RIGHT -> {
                            // Focus the last day that starts at or before this slot.
                            val boundaries = guide.scheduleAdapter.days
                            var dayIndex = 0
                            var index = 0
                            // With day header positions ascending, this keeps the last day whose
                            // header is at or before position: headers [0, 24, 48] and position 30 give day 1.
                            // An empty day list gives 0.
                            while (index < boundaries.size && boundaries[index].itemIndex <= position) {
                                dayIndex = index
                                index++
                            }
                            // The section is set even when the day list is absent, in which case
                            // focus does not move.
                            guide.setSection(GuideSection.DAYS)
                            guide.dayList?.let { RecyclerViewUtils.scrollToPositionAndFocus(it, dayIndex, 0) }
                        }
                    }
                }
                true
            }
        }
    }
}
