package app.search

import com.elrizo.tv.ui.search.SearchActivity
import kotlinx.coroutines.delay

internal suspend fun SearchDelayCoroutine(activity: SearchActivity, playlistId: Long, query: String) {
    // Debounce typing before running the search.
    delay(300L)
    // Reached only if this job is not cancelled during the 300 ms delay.
    activity.performSearch(playlistId, query)
}
