package app.ui.actions;

import android.content.SharedPreferences;
import android.text.format.DateFormat;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrizo.tv.ui.main.MainActivity;

import java.util.Set;

import A2.Unit;
import N2.Intrinsics;
import T2.BuildersKt;
import app.data.model.Channel;
import app.databinding.ActivityBinding;
import app.display.ChannelPlayer;
import app.display.DisplayModeStore;
import app.guide.adapter.ChannelListMode;
import app.recycler.RecyclerViewDelegate;

/**
 * Runs one of several MainActivity actions or factories, picked by mode; any mode outside 0 to 9
 * takes the default branch.
 */
public final class ActivityCallable implements M2.a_2 {
    public final int mode;
    public final MainActivity activity;

    /**
     * The argument order is activity then mode.
     */
    public ActivityCallable(MainActivity mainActivity, int i) {
        this.mode = i;
        this.activity = mainActivity;
    }

    @Override
    public final Object b() {
        switch (this.mode) {
            case 0: {
                final MainActivity mainActivity = this.activity;
                // Every branch that reads the binding needs it set first; a null binding ends in a
                // thrown NullPointerException instead of a result.
                ActivityBinding activityBinding = mainActivity.G;
                if (activityBinding == null) {
                    Intrinsics.h("binding");
                    throw null;
                }
                RecyclerView recyclerView = activityBinding.u;
                V.a_2 recyclerViewHelper = new V.a_2(recyclerView);
                return new RecyclerViewDelegate(recyclerViewHelper, new MainActivityCallbacks(mainActivity, 5));
            }

            case 1: {
                final MainActivity mainActivity = this.activity;
                // g0 runs only when the overlay is not already hidden.
                if (mainActivity.m0 != OverlayState.HIDDEN) {
                    mainActivity.g0();
                }
                return Unit.INSTANCE;
            }

            case 2: {
                final MainActivity mainActivity = this.activity;
                ChannelPlayer channelPlayer = mainActivity.H;
                if (channelPlayer == null) {
                    Intrinsics.h("playback");
                    throw null;
                }
                Channel channel = channelPlayer.i();
                // The task starts only when both the current channel and its g value are non-null;
                // otherwise nothing happens.
                if (channel != null) {
                    String channelString = channel.g;
                    if (channelString != null) {
                        // S runs before the task is launched, so it always comes ahead of any of
                        // the task's work.
                        mainActivity.S();
                        BuildersKt.j(androidx.lifecycle.I_2.a(mainActivity), null, new CurrentChannelTask(channel, mainActivity, channelString, null), 3);
                    }
                }
                return Unit.INSTANCE;
            }

            case 3: {
                final MainActivity mainActivity = this.activity;
                Set set = MainActivity.R0;
                mainActivity.d0();
                return Unit.INSTANCE;
            }

            case 4: {
                final MainActivity mainActivity = this.activity;
                Set set = MainActivity.R0;
                mainActivity.e0();
                return Unit.INSTANCE;
            }

            case 5: {
                final MainActivity mainActivity = this.activity;
                Set set = MainActivity.R0;
                // Mode 0 is Context.MODE_PRIVATE, so the "last_channel" file can be read only by
                // this app.
                return mainActivity.getSharedPreferences("last_channel", 0);
            }

            case 6: {
                final MainActivity mainActivity = this.activity;
                Set set = MainActivity.R0;
                mainActivity.z0(ChannelListMode.FAVORITES);
                return Unit.INSTANCE;
            }

            case 7: {
                final MainActivity mainActivity = this.activity;
                Set set = MainActivity.R0;
                mainActivity.z0(ChannelListMode.VISIBILITY);
                return Unit.INSTANCE;
            }

            case 8: {
                final MainActivity mainActivity = this.activity;
                Set set = MainActivity.R0;
                // The format follows the device's 12 or 24 hour clock setting.
                return DateFormat.getTimeFormat(mainActivity);
            }

            case 9: {
                MainActivity mainActivity = this.activity;
                ActivityBinding activityBinding = mainActivity.G;
                if (activityBinding == null) {
                    Intrinsics.h("binding");
                    throw null;
                }
                FrameLayout frameLayout = activityBinding.b;
                // These repeat the check above on the same local, so they never throw once the
                // first one passes.
                if (activityBinding == null) {
                    Intrinsics.h("binding");
                    throw null;
                }
                ScrollView scrollView = activityBinding.c;
                if (activityBinding == null) {
                    Intrinsics.h("binding");
                    throw null;
                }
                return new MenuPanel(frameLayout, scrollView, activityBinding.a);
            }

            // Wraps the preferences from P in a DisplayModeStore; a negative mode or any mode
            // above 9 ends here.
            default: {
                MainActivity mainActivity = this.activity;
                Set set = MainActivity.R0;
                SharedPreferences sharedPreferencesP = mainActivity.P();
                Intrinsics.d(sharedPreferencesP, "<get-lastChannel>(...)");
                return new DisplayModeStore(sharedPreferencesP);
            }
        }
    }

}
