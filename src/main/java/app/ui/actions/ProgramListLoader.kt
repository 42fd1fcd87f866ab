package app.ui.actions

import android.text.format.DateUtils
import com.elrizo.tv.ui.main.MainActivity
import app.data.model.Channel

/** Loads the programmes around now and, in fullscreen, shows the current one. */
internal suspend fun ProgramListLoader(
    channel: Channel,
    activity: MainActivity,
    tvgId: String,
) {
    val now = System.currentTimeMillis()
    // The look-back is kept between 1 and 7 days: 0 catch-up days gives 1, and 10 gives 7.
    val windowDays = maxOf(minOf(channel.catchupDays, 7), 1)
    val programs = activity.app.epgRepository
        .loadProgrammes(
            listOf(tvgId),
            now - windowDays * DateUtils.DAY_IN_MILLIS,
            now + DateUtils.DAY_IN_MILLIS,
        )[tvgId] ?: emptyList()
    // Nothing is stored or shown when no programmes were found or the view is not fullscreen.
    if (programs.isEmpty() || !activity.fullscreen) return
    val position = activity.playback.currentPositionMs()
    activity.programmeList = programs
    // The first programme ending after the playback position, else the last one.
    activity.programmeIndex = programs.indexOfFirst { p -> p.stop > position }
        .takeIf { index -> index >= 0 }
        ?: programs.lastIndex
    activity.programmeListMode = PlayerMode.PLAYING
    activity.showNowPlaying(programs[activity.programmeIndex], save = true)
}
