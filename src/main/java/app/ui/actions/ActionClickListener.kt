/*
 * Turns a fixed action id into one MainActivity operation when the listener is invoked as a
 * no-argument function. Most ids hand off directly to the activity or its playback. Ids 7 and 20
 * build single-choice dialogs whose picks go to separate listener objects, and id 16 launches
 * playlist actions on the state repository's coroutine scope. Ids 0 and 17 both open search, and
 * ids 3 and 5 open settings, as does any id with no branch of its own.
 */
package app.ui.actions

import androidx.media3.common.C
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import util.ChannelKeys
import app.display.DisplayMode
import app.display.SleepTimer
import app.epg.AppendPlaylistAction
import app.epg.RemovePlaylistAction
import app.recycler.BaseActivity
import app.timer.TimerSource
import com.elrizo.tv.R
import com.elrizo.tv.ui.main.MainActivity
import com.elrizo.tv.ui.playlist.AddPlaylistActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * This suppression covers the casts of the playlist actions to suspend blocks in branch 16.
 */
@Suppress("UNCHECKED_CAST")
class ActionClickListener(val activity: MainActivity, val actionId: Int) : () -> Unit {
    override fun invoke() {
        when (actionId) {
            0 -> activity.openSearch()
            1 -> activity.scrollToCurrentGroup()
            2 -> {
                // The context menu is hidden first, and the guide overlay is hidden only after the
                // favorites category has been selected.
                activity.contextMenu.hide()
                activity.selectCategory(FavoritesCategory.FAVORITES, ListRow(0))
                activity.binding.guideOverlay.visibility = View.GONE
            }
            3 -> activity.openSettings()
            4 -> activity.startActivity(Intent(activity, AddPlaylistActivity::class.java))
            5 -> activity.openSettings()
            6 -> activity.exitFullscreen()
            7 -> {
                // Without a playlist or a current channel, no dialog is shown at all.
                val playlist = activity.playlist ?: return
                val currentChannel = activity.playback.currentChannel() ?: return
                // The temporary FrameLayout only supplies layout parameters, and with attachToRoot
                // false the checkbox stays detached so it can become the dialog's custom view.
                val checkBoxView = activity.layoutInflater.inflate(R.layout.dialog_channel_list_mode_checkbox, FrameLayout(activity), false) as CheckBox
                val builder = AlertDialog.Builder(activity)
                builder.setOnKeyListener(BaseActivity.dialogKeyListener)
                builder.setTitle(R.string.menu_channel_list_mode)
                val modes = DisplayMode.entries
                // Labels follow DisplayMode.entries order, so dialog position i stands for
                // modes[i].
                val items = modes.map { activity.getString(it.titleRes) }.toTypedArray()
                // This is -1 when activity.displayMode is not one of DisplayMode.entries.
                val selectedIndex = modes.indexOf(activity.displayMode)
                builder.setSingleChoiceItems(items, selectedIndex, DisplayModeClickListener(modes, checkBoxView, activity, playlist, currentChannel))
                builder.setView(checkBoxView)
                builder.show()
            }
            8 -> activity.playback.togglePlayPause()
            9 -> {
                // With no current programme there is no seek. Otherwise catch-up starts at the programme's
                // start.
                val programme = activity.currentProgramme ?: return
                activity.playback.seekToCatchUp(programme.start)
            }
            10 -> activity.playback.playCurrent()
            // The backward and forward steps are equal, 30_000 here and 30_000 for id 12.
            11 -> activity.playback.seekBy(-30_000L)
            12 -> activity.playback.seekBy(30_000L)
            // Audio and subtitles share one hint string, while video uses its own.
            13 -> activity.showTrackDialog(C.TRACK_TYPE_AUDIO, R.string.tracks, R.string.track_select_hint)
            14 -> activity.showTrackDialog(C.TRACK_TYPE_VIDEO, R.string.resolution, R.string.resolution_select_hint)
            15 -> activity.showTrackDialog(C.TRACK_TYPE_TEXT, R.string.subtitles, R.string.track_select_hint)
            16 -> {
                val playlist = activity.playlist ?: return
                val playlistId = playlist.playlistId
                val repo = activity.app.stateRepository
                // The launch is not awaited, so this branch goes on to the append, the focus
                // change and the restart without waiting for the removal.
                repo.coroutineScope.launch(block = RemovePlaylistAction(repo, playlistId, null) as suspend CoroutineScope.() -> Unit)
                val currentChannel = activity.playback.currentChannel()
                // When there is no current channel, only the removal is launched.
                if (currentChannel != null) {
                    val repo = activity.app.stateRepository
                    val key = ChannelKeys.keyOf(currentChannel)
                    repo.coroutineScope.launch(block = AppendPlaylistAction(key, repo, playlistId, null) as suspend CoroutineScope.() -> Unit)
                }
                activity.binding.categoryList.requestFocus()
                activity.restartPlayback()
            }
            17 -> activity.openSearch()
            18 -> activity.showChannelPanel()
            19 -> {
                val currentChannel = activity.playback.currentChannel() ?: return
                val key = ChannelKeys.keyOf(currentChannel)
                // The toggle looks up favoriteIds with the same ChannelKeys key, sets the opposite
                // state, and then refreshes the icon.
                val isFavorite = activity.favoriteIds.contains(key)
                activity.setFavorite(currentChannel, !isFavorite)
                activity.updateFavoriteIcon()
            }
            20 -> {
                // The sleep timer is created on first use and kept on the activity.
                val timer = activity.sleepTimer ?: SleepTimer(TimerSource(2), activity::onSleepTimerEnded).also { activity.sleepTimer = it }
                val builder = AlertDialog.Builder(activity)
                builder.setOnKeyListener(BaseActivity.dialogKeyListener)
                builder.setTitle(R.string.sleep_timer)
                val retryDelays = SleepTimer.durationsMin
                // Items keep the order of durationsMin, so the checked index and the list passed
                // to ClickHandler line up.
                val items = retryDelays.map { activity.formatDuration(it) }.toTypedArray()
                val current = timer.minutes
                // This is -1 when the timer's minutes match none of SleepTimer.durationsMin.
                val selectedIndex = retryDelays.indexOfFirst { current == it }
                builder.setSingleChoiceItems(items, selectedIndex, ClickHandler(timer, retryDelays, activity))
                builder.show()
            }
            else -> activity.openSettings()
        }
    }
}
