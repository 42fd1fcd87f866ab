package app.guide

import androidx.recyclerview.widget.LinearLayoutManager
import app.ui.actions.Category
import com.elrizo.tv.ui.main.MainActivity

/**
 * Switches the left column back to the channel list of [category], scrolling to the channel that
 * matches playback and honouring a deferred focus.
 */
internal suspend fun EpgController.scrollToLiveChannel(category: Category) {
    val channels = MainActivity.loadChannels(host.activity, category)
    pendingCategory = null
    showChannels(category, channels)
    // With no channel matching playback, indexOfFirst yields -1, so the list falls back to the
    // first channel.
    val target = channels.indexOfFirst { playback.matches(it) }.coerceAtLeast(0)
    (binding.channelList.layoutManager as LinearLayoutManager)
        .scrollToPositionWithOffset(target, itemSpacing * 3)
    if (focusPending) restoreFocus()
}
