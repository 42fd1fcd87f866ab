package app.ui.actions

import com.elrizo.tv.ui.main.MainActivity

internal suspend fun MainActivity.launchRefresh() {
    androidx.lifecycle.I_2.d(this@launchRefresh) {
        val channel = repository.localStore()
        // Each emitted playlist list is passed to onPlaylistsChanged.
        channel.observe { playlists ->
            onPlaylistsChanged(playlists)
        }
    }
}
