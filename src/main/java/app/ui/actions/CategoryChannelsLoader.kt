package app.ui.actions

import android.view.View
import com.elrizo.tv.R
import com.elrizo.tv.ui.main.MainActivity
import util.ChannelKeys

/**
 * Replaces the channel list, keeps the adapter's selection, starts playback on
 * the requested entry and scrolls the list as [mode] asks.
 */
internal suspend fun loadCategoryChannels(
    activity: MainActivity,
    source: Category,
    channelId: String?,
    startPlayback: Boolean,
    mode: RowMarker,
    onComplete: (() -> Unit)?,
) {
    // Swap in the new list, then re-find the selected channel in it.
    val adapter = activity.channelData
    val newChannels = activity.loadChannels(source)
    adapter.channels = newChannels
    adapter.programmesByChannel = emptyMap()
    // Positions change with the new list, so the selected index is looked up again by its stored
    // id.
    adapter.selectedIndex = adapter.indexOfChannel(adapter.selectedId)
    // The widest channel number decides how many digits to reserve.
    var maxNumber = 0
    for (i in 0 until newChannels.size) {
        val n = newChannels[i].number
        if (n > maxNumber) maxNumber = n
    }
    // A maximum of 1234 gives a width of 4; an empty list or a maximum below 10 gives 1.
    var width = 1
    while (maxNumber >= 10) {
        maxNumber /= 10
        width++
    }
    if (width != adapter.digitCount) {
        adapter.digitCount = width
        // The cached width is reset only when the digit count actually changes.
        adapter.cachedWidth = -1
    }
    adapter.notifyDataSetChanged()
    adapter.select(activity.playback.currentChannel())
    // Only the group being shown hands its new list to playback.
    if (source == activity.playingGroup) {
        activity.playback.updateChannelList(newChannels)
    }
    activity.reloadProgrammes()

    if (newChannels.isEmpty()) {
        activity.binding.emptyText.text = when {
            source == FavoritesCategory.FAVORITES ->
                activity.getString(R.string.empty_favorites_discovery)
            activity.favoriteIds.isEmpty() -> activity.getString(R.string.empty_favorites)
            else -> activity.getString(R.string.empty_category)
        }
        activity.binding.programTitle.text = ""
        activity.binding.progressView.visibility = View.GONE
        activity.binding.programTime.text = ""
        activity.binding.channelName.text = ""
        activity.binding.channelNumber.text = ""
        activity.binding.addPlaylistButton.visibility = View.INVISIBLE
    }

    // A null id plays nothing, and the special key plays the first entry. An unknown id plays the
    // first entry only when not forcing playback. An empty list never plays.
    val playable = channelId.let {
        val idx = when {
            it == null -> -1
            it == "\u0000first" -> 0
            else -> newChannels.indexOfFirst { channel -> ChannelKeys.keyOf(channel) == it }
                .takeIf { index -> index >= 0 } ?: if (startPlayback) -1 else 0
        }
        idx.takeIf { it >= 0 && newChannels.isNotEmpty() }
    }
    if (playable != null) {
        if (!startPlayback) {
            // Only start playback when nothing is playing yet.
            if (activity.playback.currentChannel() == null) {
                activity.playList(activity.playingGroup, newChannels, playable)
            }
        } else activity.playList(activity.playingGroup, newChannels, playable)
    }
    when (mode) {
        ScrollToTop ->
            activity.binding.channelRecycler.scrollToPosition(0)
        ScrollToCurrent -> {
            // Scroll to the channel that is playing, or to the first row.
            val currentIndex = newChannels.indexOfFirst { channel ->
                activity.playback.isCurrentChannel(channel)
            }
            activity.selectChannel(if (currentIndex >= 0) currentIndex else 0)
        }
        is ListRow ->
            activity.selectChannel(mode.position.coerceIn(0, (newChannels.size - 1).coerceAtLeast(0)))
        is PlaybackRequest ->
            // Scroll to the requested channel, or as near the pending index as
            // the new list allows.
            activity.selectChannel(
                newChannels.indexOfFirst { ChannelKeys.keyOf(it) == mode.channelKey }
                    .takeIf { it >= 0 }
                    ?: activity.pendingChannelIndex.coerceIn(
                        0, (newChannels.size - 1).coerceAtLeast(0),
                    ),
            )
    }
    // Runs last, after playback and scrolling are settled.
    onComplete?.invoke()
}
