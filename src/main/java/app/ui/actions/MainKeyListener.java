/*
 * Key listener for playback seeking. Kind 0 seeks on D-pad left and right; any other kind seeks
 * when a control button is pressed with center or Enter, backward for the rewind button and
 * forward otherwise. Both kinds consume releases of their keys without acting, and after each seek
 * they ask the activity to schedule hiding the controls.
 */
package app.ui.actions;

import android.view.KeyEvent;
import android.view.View;

import com.elrizo.tv.ui.main.MainActivity;

import com.elrizo.tv.databinding.ActivityBinding;
import app.display.ChannelPlayer;
import kotlin.jvm.internal.Intrinsics;

public final class MainKeyListener implements View.OnKeyListener {

    public final int kind;
    public final MainActivity activity;

    public MainKeyListener(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        int kind = this.kind;
        // direction starts at -1 for backward and becomes 1 only for forward.
        int direction = -1;
        MainActivity mainActivity = this.activity;
        switch (kind) {
            case 0:
                // Left seeks backward, right seeks forward
                if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT && keyCode != KeyEvent.KEYCODE_DPAD_RIGHT) {
                    return false;
                }
                if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                    // Releases are consumed so they do not reach other listeners, but they trigger
                    // no seek.
                    return true;
                }
                if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT) {
                    direction = 1;
                }
                // playback is a late-initialized field, and reading it while unset throws.
                ChannelPlayer playback = mainActivity.playback;
                if (playback == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("playback");
                    throw null;
                }
                // The step size comes from seekStepFor of the repeat count, and is negated
                // for backward.
                playback.seekBy(MainActivity.seekStepFor(keyEvent.getRepeatCount()) * direction);
                mainActivity.scheduleHideControls();
                return true;
            default:
                // Center, Enter and numpad Enter count as a press; other keys are left unhandled.
                if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER && keyCode != KeyEvent.KEYCODE_NUMPAD_ENTER) {
                    return false;
                }
                if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }
                ActivityBinding binding = mainActivity.binding;
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // The rewind button seeks backward, any other view forward
                if (view != binding.rewindButton) {
                    direction = 1;
                }
                ChannelPlayer player = mainActivity.playback;
                if (player == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("playback");
                    throw null;
                }
                // Example: a repeat count of 3 on rewindButton seeks by -seekStepFor(3), and on
                // any other view by seekStepFor(3).
                player.seekBy(MainActivity.seekStepFor(keyEvent.getRepeatCount()) * direction);
                mainActivity.scheduleHideControls();
                return true;
        }
    }
}
