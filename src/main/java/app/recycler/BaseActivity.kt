package app.recycler

import android.content.DialogInterface
import android.view.KeyEvent
import androidx.appcompat.app.AppCompatActivity

/** The base of the app's screens. */
open class BaseActivity : AppCompatActivity() {

    companion object {
        /**
         * Set on the screens' list dialogs: consumes D-pad left and right (down and up), so focus
         * stays on the list; every other key passes on.
         */
        @JvmField
        val dialogKeyListener = DialogInterface.OnKeyListener { _, keyCode, _ ->
            keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
        }
    }
}
