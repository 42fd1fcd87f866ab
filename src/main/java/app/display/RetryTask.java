package app.display;

/**
 * Posted by RetryPolicy for the chosen delay: when it runs, the timer is over, so its count and
 * deadline reset and the policy's store runs.
 */
public final class RetryTask implements Runnable {

    public final RetryPolicy policy;
    public final int kind;

    public RetryTask(RetryPolicy policy, int kind) {
        this.policy = policy;
        this.kind = kind;
    }

    @Override
    public final void run() {
        policy.attempt = 0;
        policy.nextRetryMs = 0L;
        policy.store.invoke();
    }
}
