package app.ui.actions;

import android.view.View;

import com.elrizo.tv.ui.main.MainActivity;

import kotlin.jvm.internal.Intrinsics;
import com.elrizo.tv.databinding.ActivityBinding;
import com.elrizo.tv.databinding.ProgrammeRowBinding;
import app.display.ChannelPlayer;

/**
 * Moves focus to one of three views once it is posted to run.
 */
public final class FocusViewRunnable implements Runnable {
    public final boolean useFocusedView;
    public final ProgrammeRowBinding focusView;
    public final MainActivity activity;

    public FocusViewRunnable(boolean useFocusedView, ProgrammeRowBinding programmeRowBinding, MainActivity mainActivity) {
        this.useFocusedView = useFocusedView;
        this.focusView = programmeRowBinding;
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        View view;
        // With useFocusedView set, the row's title view takes focus and the playback state is not
        // read.
        if (this.useFocusedView) {
            view = this.focusView.title;
        } else {
            ChannelPlayer channelPlayer = this.activity.playback;
            if (channelPlayer == null) {
                Intrinsics.throwUninitializedPropertyAccessException("playback");
                throw null;
            }
            // Otherwise, focus goes to seekBar when the player's hasCatchUp is true and to playPauseButton when it is false;
            // both the playback and binding fields must already be set.
            if (channelPlayer.hasCatchUp()) {
                ActivityBinding activityBinding = this.activity.binding;
                if (activityBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                view =  activityBinding.seekBar;
            } else {
                ActivityBinding activityBinding2 = this.activity.binding;
                if (activityBinding2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                view =  activityBinding2.playPauseButton;
            }
        }
        view.requestFocus();
    }
}
