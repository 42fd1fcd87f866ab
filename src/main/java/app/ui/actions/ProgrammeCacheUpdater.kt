package app.ui.actions

import com.elrizo.tv.ui.main.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Loads programmes for ids on IO and merges them into the channel list
// if no later load has started since.
internal suspend fun MainActivity.updateProgrammeCache(ids: ArrayList<String>, start: Long, end: Long, loadCount: Int) {
    val loadedProgrammes = withContext(Dispatchers.IO) { app.apiService.loadProgrammes(ids, start, end) }
    // The result is discarded if another load started while loading.
    if (loadCount != programmeLoadCount) return
    if (loadedProgrammes.isNotEmpty()) {
        val adapter = channelData
        // Loaded entries replace existing ones with the same key.
        adapter.programmesByChannel = adapter.programmesByChannel + loadedProgrammes
        // Only rows whose programmes were loaded are rebound, with a partial "programmes" payload.
        adapter.channels.forEachIndexed { i, ch ->
            if (loadedProgrammes.containsKey(ch.tvgId)) adapter.notifyItemChanged(i, "programmes")
        }
    }
    // Runs even when nothing was loaded.
    refreshProgramInfo()
}
