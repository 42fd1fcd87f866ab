package app.ui.actions

import app.data.model.Channel
import com.elrizo.tv.ui.main.MainActivity

/** Shows the current programme of [channel], whose guide id is [tvgId], on the now-playing line. */
class CurrentChannelTask(private val channel: Channel, private val activity: MainActivity, private val tvgId: String) {
    suspend fun invokeSuspend() {
        val programme = activity.app.apiService.queryCurrentProgrammes(listOf(tvgId), System.currentTimeMillis())[tvgId]
        activity.binding.programTitle.text = programme?.title.orEmpty()
        activity.binding.programTime.text = if (programme != null) {
            val format = activity.timeFormat
            format.format(programme.start) + " – " + format.format(programme.stop)
        } else ""
    }
}
