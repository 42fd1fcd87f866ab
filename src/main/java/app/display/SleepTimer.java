/*
 * Holds the sleep timer's chosen minutes and deadline, a TimerSource scheduler, the onEnd callback
 * and endTask. When endTask runs, it resets minutes and endsAtMs to zero and then calls onEnd.
 */
package app.display;

import kotlin.jvm.functions.Function0;
import app.timer.TimerSource;
import app.ui.actions.ElapsedRealtimeSupplier;

public final class SleepTimer {
    /**
     * The durations offered, in ascending minutes, beginning with 0 for off.
     */
    public static final int[] durationsMin = {0, 15, 30, 60, 90, 120, 180, 240};
    public final SleepTimerTask endTask;
    public final TimerSource scheduler;
    public final Function0 onEnd;
    /**
     * Zero means no timer is running, the state endTask leaves behind.
     */
    public int minutes;
    public long endsAtMs;

    public SleepTimer(TimerSource scheduler, Function0 onEnd) {
        ElapsedRealtimeSupplier clock = ElapsedRealtimeSupplier.instance;
        this.scheduler = scheduler;
        this.onEnd = onEnd;
        this.endTask = new SleepTimerTask(this, 17);
    }
}
