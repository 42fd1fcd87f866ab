package app.display;

import app.bootstrap.DelegatingAction;
import scheduling.RetryScheduler;
import app.ui.actions.ElapsedRealtimeSupplier;

public final class RetryPolicy {
    /**
     * Ascending delay steps, beginning with no delay.
     */
    public static final int[] retryDelays = {0, 15, 30, 60, 90, 120, 180, 240};
    public final M.u_2 retryTask;
    public final RetryScheduler scheduler;
    public final DelegatingAction store;
    public int attempt;
    public long nextRetryMs;

    public RetryPolicy(RetryScheduler scheduler, DelegatingAction store) {
        ElapsedRealtimeSupplier clock = ElapsedRealtimeSupplier.INSTANCE;
        this.scheduler = scheduler;
        this.store = store;
        this.retryTask = new M.u_2(this, 17);
    }
}
