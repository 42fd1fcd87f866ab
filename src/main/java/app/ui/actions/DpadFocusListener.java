/*
 * Key listener for menu items that wraps focus: up moves to the panel's last item and down to its
 * first, each only when its flag is set. Left and right presses are always consumed, and key
 * releases are never handled.
 */
package app.ui.actions;

import android.view.KeyEvent;
import android.view.View;

public final class DpadFocusListener implements View.OnKeyListener {

    public final boolean upEnabled;
    public final boolean downEnabled;
    public final MenuPanel holder;

    public DpadFocusListener(boolean upEnabled, boolean downEnabled, MenuPanel panelHolder) {
        this.upEnabled = upEnabled;
        this.downEnabled = downEnabled;
        this.holder = panelHolder;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        MenuPanel panelHolder = this.holder;
        // Up and down wrap focus around the menu
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            boolean upEnabled = this.upEnabled;
            // Only the first press moves focus, and held-key repeats are consumed without moving.
            // When upEnabled is false the key is returned unhandled, so normal focus search runs.
            if (upEnabled && keyEvent.getRepeatCount() == 0) {
                View lastView = panelHolder.lastItem;
                if (lastView != null) {
                    lastView.requestFocus();
                }
            }
            return upEnabled;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            boolean downEnabled = this.downEnabled;
            // Down follows the same rule, using firstItem.
            if (downEnabled && keyEvent.getRepeatCount() == 0) {
                View firstView = panelHolder.firstItem;
                if (firstView != null) {
                    firstView.requestFocus();
                }
            }
            return downEnabled;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            return true;
        }
        return false;
    }
}
