/*
 * Tests the per-playlist list of recent channel keys in the state repository, driving it through
 * its action objects. Appends are launched in the store's coroutine scope and joined, and reads
 * run on the store's dispatcher, so each read sees every finished append. The list is newest
 * first, holds each key once, is kept separately per playlist, is capped at 50, and is cleared for
 * one playlist on removal.
 */
package app.epg

import com.elrizo.tv.ElriZoApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PlaylistStoreTest {
    private val store = (RuntimeEnvironment.getApplication() as ElriZoApp).stateRepository

    // As the main screen runs them: updates launched in the store's scope, reads on its dispatcher.
    @Suppress("UNCHECKED_CAST")
    private fun run(action: Any) = runBlocking { store.coroutineScope.launch(block = action as suspend CoroutineScope.() -> Unit).join() }

    @Suppress("UNCHECKED_CAST")
    private fun read(playlistId: Long) = runBlocking {
        // The read action is run as the withContext block, so it executes on the store's
        // dispatcher and returns one playlist's keys.
        withContext(store.dispatcher, ReadPlaylistAction(store, playlistId, null) as suspend CoroutineScope.() -> List<String>)
    }

    @Test
    fun recentChannelsPerPlaylistNewestFirstOnceEachAndCapped() {
        run(AppendPlaylistAction("News\u001fNews One", store, 1, null))
        run(AppendPlaylistAction("Sport\u001fSport One", store, 1, null))
        // Appending News One again moves it to the front instead of adding a duplicate.
        run(AppendPlaylistAction("News\u001fNews One", store, 1, null))
        run(AppendPlaylistAction("Kids\u001fKids One", store, 2, null))
        assertEquals(listOf("News\u001fNews One", "Sport\u001fSport One"), read(1))
        assertEquals(listOf("Kids\u001fKids One"), read(2))

        // Sixty appends on top of the two earlier keys make 62; only the newest 50 are kept, Extra
        // 60 down to Extra 11, so Extra 1 to 10 and both older keys are dropped.
        for (i in 1..60) run(AppendPlaylistAction("Extra\u001f$i", store, 1, null))
        val capped = read(1)
        assertEquals(50, capped.size)
        assertEquals("Extra\u001f60", capped.first())
        assertEquals("Extra\u001f11", capped.last())

        // Removal clears playlist 1 only; playlist 2 keeps its entry.
        run(RemovePlaylistAction(store, 1, null))
        assertEquals(emptyList<String>(), read(1))
        assertEquals(listOf("Kids\u001fKids One"), read(2))
    }
}
