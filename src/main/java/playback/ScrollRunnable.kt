package playback

import com.elrizo.tv.ui.search.SearchActivity

/** Posted after a new result list is shown: scrolls the search results to the row at [position]. */
class ScrollRunnable(val position: Int, val activity: SearchActivity) : Runnable {
    override fun run() {
        activity.binding.resultsList.scrollToPosition(position)
    }
}
