/*
 * Key listener that consumes D-pad left and right, on both press and release, so neither moves
 * focus; every other key passes through.
 */
package app.ui.actions;

import android.view.KeyEvent;
import android.view.View;

public final class DirectionalKeyFilter implements View.OnKeyListener {

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        return keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT;
    }
}
