package app.guide

import androidx.recyclerview.widget.LinearLayoutManager
import app.ui.actions.Category

/**
 * Switches the left column back to the channel list of [category], scrolling to the channel that
 * matches playback and honouring a deferred focus.
 */
internal suspend fun EpgController.scrollToLiveChannel(category: Category) {
    val channels = host.activity.loadChannels(category)
    pendingCategory = null
    showChannels(category, channels)
    // With no channel matching playback, indexOfFirst yields -1, so the list falls back to the
    // first channel.
    val target = channels.indexOfFirst { playback.isCurrentChannel(it) }.coerceAtLeast(0)
    (binding.guideChannelList.layoutManager as LinearLayoutManager)
        .scrollToPositionWithOffset(target, itemSpacing * 3)
    if (focusPending) closeGroups()
}
