package callbacks

import android.app.Activity
import android.speech.RecognizerIntent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.elrizo.tv.ui.search.SearchActivity

/** Receives the speech recognizer's answer and puts its first text into the query field. */
class VoiceResultCallback(val activity: SearchActivity) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        if (result.resultCode != Activity.RESULT_OK) return
        val text = result.data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)?.firstOrNull() ?: return
        activity.setQueryText(text)
    }
}
