/*
 * Holds resumption state for a suspended LicenceApiClient.sendRequest call. On resume it records
 * the value in result, sets the sign bit of flags, and calls sendRequest again with null arguments
 * and itself, returning that call's result.
 */
package app.license;

import continuations.ContinuationImpl;
import functions.SingleArgFunction;

public final class SuspendContinuation extends ContinuationImpl {
    public final LicenceApiClient owner;

    public int flags;

    public SingleArgFunction state;

    public LicenceApiClient delegate;

    public Object result;

    public SuspendContinuation(LicenceApiClient licenceApiClient, ContinuationImpl completion) {
        super(completion);
        this.owner = licenceApiClient;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        this.result = value;
        this.flags |= Integer.MIN_VALUE;
        return this.owner.sendRequest(null, null, null, this);
    }
}
