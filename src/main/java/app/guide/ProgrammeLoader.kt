package app.guide

import android.text.format.DateUtils
import androidx.recyclerview.widget.LinearLayoutManager
import app.data.model.Channel
import com.elrizo.tv.R
import java.util.ArrayList
import java.util.Calendar
import java.util.TimeZone
import util.ChannelKeys
import kotlin.math.min

/**
 * Loads one channel's schedule, replaces the grid with it (day-separated), scrolls to the
 * currently-airing show and updates the info panel. A pending schedule is shown once this load
 * matches the focused channel.
 */
internal suspend fun EpgController.loadChannelSchedule(channel: Channel) {
    val nowMs = System.currentTimeMillis()
    // Fetch this channel's programmes from one to seven days back up to a week ahead.
    val windowMs = DateUtils.DAY_IN_MILLIS * min(channel.catchupDays.coerceAtLeast(0), 7).coerceAtLeast(1)
    val programmes = channel.tvgId?.let { tvgId ->
        epg.loadProgrammes(listOf(tvgId), nowMs - windowMs, nowMs + DateUtils.WEEK_IN_MILLIS)[tvgId]
    }.orEmpty()
    // Insert a day divider before the first programme of each day so rows are grouped.
    val zone = TimeZone.getDefault()
    val today = dayStart(nowMs, zone)
    val rows = ArrayList<ListItem>(programmes.size + 8)
    val dayEntries = ArrayList<DayEntry>(8)
    // Long.MIN_VALUE matches no real day start, so the first programme always gets a divider.
    var lastDay = Long.MIN_VALUE
    programmes.forEach { show ->
        val day = dayStart(show.start, zone)
        if (day != lastDay) {
            // Rounding absorbs 23- or 25-hour days around daylight-saving changes; 23 h / 24 h
            // still gives offset 1.
            val offset = Math.round((day - today).toDouble() / DateUtils.DAY_IN_MILLIS).toInt()
            // rows.size is the index the divider row is about to take.
            dayEntries += DayEntry(day, offset, rows.size)
            rows += Day(offset, day)
            lastDay = day
        }
        rows += Show(show)
    }
    val schedule = Schedule(rows, dayEntries)
    val hasArchive = channel.catchupDays > 0
    val name = channel.name
    // Uses the full catchupDays, unlike the seven-day fetch window; 3 days puts the cutoff 72
    // hours before now.
    val cutoffMs = if (hasArchive) nowMs - channel.catchupDays * DateUtils.DAY_IN_MILLIS else Long.MAX_VALUE
    selectedChannel = channel
    currentChannel = channelAdapter.items.indexOfFirst { ChannelKeys.keyOf(it) == ChannelKeys.keyOf(channel) }
    scheduleAdapter.submit(schedule, nowMs, cutoffMs)
    binding.headerText.text = activity.getString(R.string.epg_header, channel.number, name, selectedCategory?.let(host.activity::categoryTitle).orEmpty())
    // Without a live programme, show the channel name and a placeholder and clear the stale description.
    val liveIndex = scheduleAdapter.findLiveIndex()
    if (liveIndex >= 0) {
        (binding.scheduleList.layoutManager as LinearLayoutManager)
            .scrollToPositionWithOffset(liveIndex, dayWidth * 2)
        scheduleAdapter.getProgramme(liveIndex)?.let { showProgrammeDetails(it) }
    } else {
        binding.detailsTitle.text = name
        binding.detailsTime.setText(R.string.epg_no_info)
        binding.detailsDescription.text = ""
    }
    // Otherwise the schedule stays pending until a load for the focused channel arrives.
    if (pendingSchedule && channelAdapter.items.getOrNull(lastFocusedChannel)?.let(ChannelKeys::keyOf) == ChannelKeys.keyOf(channel)) {
        pendingSchedule = false
        focusSchedule()
    }
}

/** Midnight at the start of [time]'s day in [zone]. */
internal fun dayStart(time: Long, zone: TimeZone): Long =
    Calendar.getInstance(zone).run {
        timeInMillis = time
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
        timeInMillis
    }
