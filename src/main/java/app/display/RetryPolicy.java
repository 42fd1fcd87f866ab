package app.display;

import kotlin.jvm.functions.Function0;
import app.timer.TimerSource;
import app.ui.actions.ElapsedRealtimeSupplier;

public final class RetryPolicy {
    /**
     * Ascending delay steps, beginning with no delay.
     */
    public static final int[] retryDelays = {0, 15, 30, 60, 90, 120, 180, 240};
    public final RetryTask retryTask;
    public final TimerSource scheduler;
    public final Function0 store;
    public int attempt;
    public long nextRetryMs;

    public RetryPolicy(TimerSource scheduler, Function0 store) {
        ElapsedRealtimeSupplier clock = ElapsedRealtimeSupplier.instance;
        this.scheduler = scheduler;
        this.store = store;
        this.retryTask = new RetryTask(this, 17);
    }
}
