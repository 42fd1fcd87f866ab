/*
 * Holds the suspended locals of UpdateManager.performCheck between resumptions. On resume it
 * stores the incoming result, sets the top bit of state and calls performCheck again with itself
 * as the continuation.
 */
package app.update;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** Continuation state of {@link UpdateManager}'s update check. */
public final class CheckUpdateContinuation extends ContinuationImpl {
    public Object             result;
    public UpdateManager manager;
    public boolean            started;
    public long               elapsed;
    public int                state;
    public final UpdateManager updater;

    public CheckUpdateContinuation(UpdateManager updater, Continuation completion) {
        super(completion);
        this.updater = updater;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The flag is set on this shared object, so performCheck reads it from here and not from
        // an argument.
        this.state |= Integer.MIN_VALUE;
        return this.updater.performCheck(false, this);
    }
}
