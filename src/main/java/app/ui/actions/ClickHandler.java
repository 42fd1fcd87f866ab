/*
 * Dialog click listener that serves two dialogs, chosen by kind: kind 0 applies a sleep-timer
 * duration picked from a list, and any other kind starts deleting a playlist. Each constructor
 * fixes kind and stores the objects that its branch casts target and extra to. A listener built by
 * one constructor must therefore only be attached to the matching dialog.
 */
package app.ui.actions;

import android.content.DialogInterface;
import android.os.Handler;
import android.widget.Toast;

import androidx.lifecycle.LifecycleOwnerKt;

import com.elrizo.tv.ui.main.MainActivity;
import com.elrizo.tv.ui.playlist.AddPlaylistActivity;

import app.display.SleepTimer;
import app.timer.TimerSource;
import app.data.model.Playlist;
import app.playlist.PlaylistDeleterKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class ClickHandler implements DialogInterface.OnClickListener {

    public final int kind;
    public final Object target;
    public final Object extra;

    public ClickHandler(AddPlaylistActivity target, Playlist item) {
        this.kind = 1;
        this.target = target;
        this.extra = item;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        int kind = this.kind;
        Object extra = this.extra;
        Object target = this.target;
        switch (kind) {
            case 0:
                SleepTimer scheduler = (SleepTimer) target;
                MainActivity activity = (MainActivity) extra;
                // which indexes durationsMin, so the dialog items must be in the same order as
                // that array.
                int minutes = SleepTimer.durationsMin[which];
                TimerSource tokenVerifier = scheduler.scheduler;
                Runnable retryTask = scheduler.endTask;

                Handler handler = (Handler) tokenVerifier.target;
                // Any pending end task is removed first, so choosing a new duration replaces the
                // old one instead of adding a second callback.
                handler.removeCallbacks(retryTask);
                if (minutes <= 0) {
                    scheduler.minutes = 0;
                    scheduler.endsAtMs = 0L;
                } else {
                    scheduler.minutes = minutes;
                    // Example: 30 minutes gives 30 * 60 * 1000 = 1,800,000 ms, and the product is
                    // computed in long.
                    long delayMs = (long) minutes * 60 * 1000;
                    // endsAtMs is kept on the elapsed-realtime clock as the current reading plus
                    // the delay.
                    scheduler.endsAtMs = ((Number) ElapsedRealtimeSupplier.instance.invoke()).longValue() + delayMs;
                    handler.postDelayed(retryTask, delayMs);
                }
                int attempt = scheduler.minutes;
                String string = attempt > 0 ? activity.getString(2131820827, activity.formatDuration(attempt)) : activity.getString(2131820825);
                Intrinsics.checkNotNull(string);
                Toast.makeText(activity, string, Toast.LENGTH_SHORT).show();
                activity.updateSleepTimerText();
                dialogInterface.dismiss();
                return;
            default:
                AddPlaylistActivity addPlaylistActivity = (AddPlaylistActivity) target;
                Playlist playlist = (Playlist) extra;
                // The delete runs in the activity's lifecycle scope, so it is cancelled if the
                // activity is destroyed; this branch does not dismiss the dialog.
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(addPlaylistActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> PlaylistDeleterKt.deletePlaylist(addPlaylistActivity, playlist, continuation));
                return;
        }
    }

    public ClickHandler(SleepTimer retryPolicy, int[] retryDelaysMin, MainActivity activity) {
        this.kind = 0;
        this.target = retryPolicy;
        this.extra = activity;
    }
}
