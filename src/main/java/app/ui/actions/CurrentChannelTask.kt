package app.ui.actions

import app.data.model.Channel
import com.elrizo.tv.ui.main.MainActivity

/** Loads the programme list of [channel], whose guide id is [tvgId], for the player (ProgramListLoader). */
class CurrentChannelTask(private val channel: Channel, private val activity: MainActivity, private val tvgId: String) {
    suspend fun invokeSuspend() = ProgramListLoader(channel, activity, tvgId)
}
