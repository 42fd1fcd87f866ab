package app.guide

import app.data.model.Channel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Fetches the current programmes for up to 300 channels either side of the playing channel on a
 * background thread and hands them to the channel adapter.
 */
internal suspend fun EpgController.fetchProgrammes(channels: List<Channel>) {
    val now = System.currentTimeMillis()
    // With no playing channel, or none in this list, the window centres on index 0.
    val target = channels.indexOfFirst { playback.isCurrentChannel(it) }.takeIf { it >= 0 } ?: 0
    val from = (target - 300).coerceAtLeast(0)
    // The end is exclusive, so +301 keeps 300 after target; target 500 gives channels 200 through
    // 800.
    val to = (target + 301).coerceAtMost(channels.size)
    val visible = channels.subList(from, to)

    val adapter = channelAdapter
    val currentProgrammes = withContext(Dispatchers.IO) {
        epg.queryCurrentProgrammes(visible.mapNotNull { it.tvgId }, now)
    }
    adapter.currentProgrammes = currentProgrammes
    adapter.now = now
    adapter.notifyItemRangeChanged(0, adapter.items.size, "programme")
}
