package app.display;

import kotlin.jvm.functions.Function0;
import app.timer.TimerSource;
import app.ui.actions.ElapsedRealtimeSupplier;

public final class RetryPolicy {
    /**
     * Ascending delay steps, beginning with no delay.
     */
    public static final int[] retryDelays = {0, 15, 30, 60, 90, 120, 180, 240};
    public final Runnable retryTask;
    public final TimerSource scheduler;
    public final Function0 store;
    public int attempt;
    public long nextRetryMs;

    public RetryPolicy(TimerSource scheduler, Function0 store) {
        ElapsedRealtimeSupplier clock = ElapsedRealtimeSupplier.INSTANCE;
        this.scheduler = scheduler;
        this.store = store;
        // When the time is up the timer turns off and store, the end action, runs.
        this.retryTask = () -> {
            this.attempt = 0;
            this.nextRetryMs = 0L;
            this.store.invoke();
        };
    }
}
