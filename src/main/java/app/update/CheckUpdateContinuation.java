package app.update;

/** Continuation state of {@link UpdateManager}'s update check. */
public final class CheckUpdateContinuation extends G2.c_2 {
    public Object             result;
    public UpdateManager manager;
    public boolean            started;
    public long               elapsed;
    public int                state;
    public final UpdateManager updater;

    public CheckUpdateContinuation(UpdateManager updater, G2.c_2 completion) {
        super(completion);
        this.updater = updater;
    }

    @Override
    public final Object n(Object result) {
        this.result = result;
        // The sign bit of state is set before re-entering performCheck with this continuation. The
        // lower bits keep the saved state.
        this.state |= Integer.MIN_VALUE;
        return UpdateManager.performCheck(this.updater, false, this);
    }
}
