package app.ui.actions;

import com.elrizo.tv.ui.main.MainActivity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import N2.Intrinsics;
import T2.Job;
import T2.BuildersKt;
import app.guide.EpgController;
import app.display.ChannelPlayer;
import app.data.model.Playlist;

/**
 * Runs one of four MainActivity actions, picked by mode; mode 0 runs S, 1 runs R, 2 runs V, and
 * any other mode reloads channels.
 */
public final class ActivityRunnable implements Runnable {
    public final int mode;
    public final MainActivity activity;

    public ActivityRunnable(MainActivity mainActivity, int i) {
        this.mode = i;
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                final MainActivity mainActivity = this.activity;
                Set set = MainActivity.R0;
                mainActivity.S();
                return;
            }

            case 1: {
                final MainActivity mainActivity = this.activity;
                Set set2 = MainActivity.R0;
                mainActivity.R();
                return;
            }

            case 2: {
                final MainActivity mainActivity = this.activity;
                Set set3 = MainActivity.R0;
                mainActivity.V();
                return;
            }

            default: {
                final MainActivity activity = this.activity;
                Integer numL = S2.m_2.L(activity.j0);
                // When L returns null, the position defaults to 0.
                int iIntValue = numL != null ? numL : 0;
                activity.z();
                // Cancel any load still running before starting a new one
                Job job = activity.k0;
                if (job != null) {
                    job.t(null);
                }
                // d0 picks between an async reload and a direct call to J with false.
                if (activity.d0) {
                    EpgController epgController = activity.H0;
                    // The controller is used only while its g flag is set; otherwise category N
                    // and the player's channel list are used.
                    if (epgController == null || !epgController.g) {
                        epgController = null;
                    }
                    Category category = epgController != null ? epgController.i : activity.N;
                    List list = epgController != null ? epgController.v.g : null;
                    if (list == null) {
                        ChannelPlayer channelPlayer = activity.H;
                        if (channelPlayer == null) {
                            Intrinsics.h("playback");
                            throw null;
                        }
                        // This fallback needs the playback field set, or it throws
                        // NullPointerException.
                        list = channelPlayer.B;
                    }
                    PlaybackEventHandler playbackEventHandler = new PlaybackEventHandler(
                            activity, list , category, iIntValue, null);
                    Playlist playlist = activity.L;
                    // Without a playlist, no new job is stored, so k0 keeps the job that was just
                    // cancelled.
                    if (playlist != null) {
                        HashSet hashSet = activity.a0;
                        activity.k0 = BuildersKt.j(androidx.lifecycle.I_2.a(activity), null,
                                new ChannelReloadTask(iIntValue, list, true, category, playbackEventHandler, hashSet, activity, playlist, null), 3);
                    }
                } else {
                    activity.J(iIntValue, false);
                }
                return;
            }
        }
    }
}
