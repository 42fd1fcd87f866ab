package app.recycler

import android.content.DialogInterface
import android.view.KeyEvent
import androidx.appcompat.app.AppCompatActivity

/** The base of the app's screens. */
open class BaseActivity : AppCompatActivity() {

    override fun dispatchKeyEvent(event: KeyEvent): Boolean = handleKeyEvent(event)

    /** Every key event of the screen passes here first; a screen overrides it to take keys. */
    open fun handleKeyEvent(event: KeyEvent): Boolean = super.dispatchKeyEvent(event)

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
