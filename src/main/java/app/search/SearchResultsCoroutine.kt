package app.search

import android.view.View
import com.elrizo.tv.ui.search.SearchActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Loads the history list and the voice flag on the IO dispatcher, then updates the search screen. */
internal suspend fun SearchResultsCoroutine(activity: SearchActivity) {
    // Both reads share one IO hop, so history and the voice flag arrive together.
    @Suppress("UNCHECKED_CAST")
    val load = LoadHistoryCoroutine(activity, null) as suspend CoroutineScope.() -> Pair<List<String>, Boolean>
    val (history, voice) = withContext(Dispatchers.IO, load)
    activity.history = history
    activity.voiceAvailable = voice
    activity.binding.voiceButton.visibility = if (voice) View.VISIBLE else View.GONE
    // Queries under two characters after trimming show history instead of results.
    if (activity.binding.queryInput.text.trim().length < 2) activity.showHistory()
}
