/*
 * Collects the repository's playlists-with-channels flow into FlowEmitter while the activity is
 * STARTED, subscribing again each time it restarts.
 */
package app.ui.actions

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.elrizo.tv.ui.main.MainActivity

internal suspend fun MainActivity.launchRefresh() {
    repeatOnLifecycle(Lifecycle.State.STARTED) {
        val channel = repository.observePlaylistsWithChannels()
        channel.collect(FlowEmitter(this@launchRefresh, 0))
    }
}
