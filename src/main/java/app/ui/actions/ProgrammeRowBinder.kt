/*
 * Reads the playlist's channel keys on the playlist store's dispatcher and resolves them to
 * channels through the repository. It then looks up current programmes on IO and fills the
 * existing rows in filteredChannels with names, programme titles and logos.
 */
package app.ui.actions

import androidx.core.view.isVisible
import app.data.model.Channel
import app.data.model.Playlist
import app.epg.QueryCurrentProgrammesAction
import app.epg.ReadPlaylistAction
import com.bumptech.glide.Glide
import com.elrizo.tv.R
import com.elrizo.tv.ui.main.MainActivity
import databinding.ProgrammeRowBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import util.channelKeys

// Fills the programme cells with the playlist's channels (without excludeId and hidden ones)
// and their current programmes.
internal suspend fun MainActivity.bindProgrammeRows(playlist: Playlist, container: ProgrammeRowBinding, excludeId: String?) {
    val playlistState = app.playlistStore.value
    val ids = withContext(playlistState.dispatcher, ReadPlaylistAction(playlistState, playlist.playlistId))
        .filterNot { it == excludeId }
        .take(filteredChannels.size)
    val channels = repository.getChannelsByKeys(playlist.playlistId, ids)
    val channelsByKey = channels.associateBy { it.channelKeys }
    // Mapping from ids keeps playlist order, and keys the repository didn't return drop out, so
    // visibleChannels can be shorter than ids.
    val visibleChannels = ids
        .mapNotNull { channelsByKey[it] }
        .filterNot { it.channelKeys in hiddenChannelKeys }
    val programmes = withContext(
        Dispatchers.IO,
        QueryCurrentProgrammesAction(app.epgRepository, visibleChannels.mapNotNull(Channel::tvgId), System.currentTimeMillis())
    )
    groupRows = visibleChannels

    val size = resources.getDimensionPixelSize(R.dimen.channel_logo_size)
    filteredChannels.forEachIndexed { index, item ->
        val channel = visibleChannels.getOrNull(index)
        // Rows past the end of visibleChannels are hidden: for example, 5 rows and 3 channels
        // leave rows 3 and 4 hidden.
        item.root.isVisible = channel != null
        if (channel == null) return@forEachIndexed
        item.title.text = channel.name
        item.subtitle.text = channel.tvgId?.let { programmes[it]?.title }.orEmpty()
        Glide.with(item.logo)
            .load(channel.logoUrl)
            .override(size, size)
            .d(C1.l_2.d)
            .j()
            .e()
            .into(item.logo)
    }
    container.groupBody.isVisible = visibleChannels.isNotEmpty()
}
