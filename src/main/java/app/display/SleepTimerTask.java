package app.display;

/**
 * Posted by SleepTimer for the chosen delay: when it runs, the timer is over, so its count and
 * deadline reset and the timer's onEnd runs.
 */
public final class SleepTimerTask implements Runnable {

    public final SleepTimer timer;
    public final int kind;

    public SleepTimerTask(SleepTimer timer, int kind) {
        this.timer = timer;
        this.kind = kind;
    }

    @Override
    public final void run() {
        timer.minutes = 0;
        timer.endsAtMs = 0L;
        timer.onEnd.invoke();
    }
}
