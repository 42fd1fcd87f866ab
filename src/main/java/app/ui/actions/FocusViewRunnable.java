package app.ui.actions;

import android.view.View;
import android.widget.TextView;

import com.elrizo.tv.ui.main.MainActivity;

import java.util.Set;

import N2.Intrinsics;
import app.databinding.ActivityBinding;
import app.databinding.ProgrammeRowBinding;
import app.display.ChannelPlayer;

/**
 * Moves focus to one of three views once it is posted to run.
 */
public final class FocusViewRunnable implements Runnable {
    public final boolean useFocusedView;
    public final ProgrammeRowBinding focusView;
    public final MainActivity activity;

    public FocusViewRunnable(boolean z, ProgrammeRowBinding programmeRowBinding, MainActivity mainActivity) {
        this.useFocusedView = z;
        this.focusView = programmeRowBinding;
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        View view;
        // With useFocusedView set, the row's b view takes focus and the playback state is not
        // read.
        if (this.useFocusedView) {
            Set set = MainActivity.R0;
            view = (TextView) this.focusView.b;
        } else {
            ChannelPlayer channelPlayer = this.activity.H;
            if (channelPlayer == null) {
                Intrinsics.h("playback");
                throw null;
            }
            // Otherwise, focus goes to t0 when the player's h is true and to j when it is false;
            // both the playback and binding fields must already be set.
            if (channelPlayer.h()) {
                ActivityBinding activityBinding = this.activity.G;
                if (activityBinding == null) {
                    Intrinsics.h("binding");
                    throw null;
                }
                view =  activityBinding.t0;
            } else {
                ActivityBinding activityBinding2 = this.activity.G;
                if (activityBinding2 == null) {
                    Intrinsics.h("binding");
                    throw null;
                }
                view =  activityBinding2.j;
            }
        }
        view.requestFocus();
    }
}
