package listeners

import android.view.View
import com.elrizo.tv.ui.search.SearchActivity

/** The search screen's voice button: starts voice input. */
class VoiceButtonListener(val activity: SearchActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        activity.startVoiceInput()
    }
}
