package app.ui.actions;

import com.elrizo.tv.ui.main.MainActivity;

import java.util.HashSet;
import java.util.List;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;
import androidx.lifecycle.LifecycleOwnerKt;
import app.epg.ChannelResult;
import app.guide.EpgController;
import app.display.ChannelPlayer;
import app.data.model.Playlist;

/**
 * Runs one of four MainActivity actions, picked by mode; mode 0 runs refreshOverlay, 1 runs
 * hideControls, 2 runs hideOverlay, and any other mode looks up the typed channel number.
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
                mainActivity.refreshOverlay();
                return;
            }

            case 1: {
                final MainActivity mainActivity = this.activity;
                mainActivity.hideControls();
                return;
            }

            case 2: {
                final MainActivity mainActivity = this.activity;
                mainActivity.hideOverlay();
                return;
            }

            default: {
                final MainActivity activity = this.activity;
                Integer typed = StringsKt.toIntOrNull(activity.typedDigits);
                // When toIntOrNull returns null, the number defaults to 0.
                int number = typed != null ? typed : 0;
                activity.clearNumberEntry();
                // Cancel any load still running before starting a new one
                Job job = activity.numberJob;
                if (job != null) {
                    job.cancel(null);
                }
                // fullscreen picks between an async lookup and a direct call to findChannelByNumber with false.
                if (activity.fullscreen) {
                    EpgController epgController = activity.channelPanel;
                    // The controller is used only while its visible flag is set; otherwise playingGroup
                    // and the player's channel list are used.
                    if (epgController == null || !epgController.visible) {
                        epgController = null;
                    }
                    Category category = epgController != null ? epgController.getSelectedCategory() : activity.playingGroup;
                    List list = epgController != null ? epgController.getChannelAdapter().items : null;
                    if (list == null) {
                        ChannelPlayer channelPlayer = activity.playback;
                        if (channelPlayer == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("playback");
                            throw null;
                        }
                        // This fallback needs the playback field set, or it throws
                        // NullPointerException.
                        list = channelPlayer.channels;
                    }
                    final List channels = list;
                    Function2 playbackEventHandler = (result, continuation) -> PlaybackEventHandlerKt.handlePlaybackEvent(
                            activity, (ChannelResult) result, channels, category, number, (Continuation) continuation);
                    Playlist playlist = activity.playlist;
                    // Without a playlist, no new job is stored, so numberJob keeps the job that was just
                    // cancelled.
                    if (playlist != null) {
                        HashSet hashSet = activity.hiddenChannelKeys;
                        activity.numberJob = BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                                (scope, continuation) -> new ChannelRefreshJob(number, channels, true, category, playbackEventHandler, hashSet, activity, playlist).refreshChannels(continuation));
                    }
                } else {
                    activity.findChannelByNumber(number, false);
                }
                return;
            }
        }
    }
}
