/*
 * Supplies the current wall-clock time in milliseconds as a no-argument function, shared through
 * one INSTANCE.
 */
package app.license;

import kotlin.jvm.internal.FunctionReferenceImpl;

import kotlin.jvm.functions.Function0;

public final class CurrentTimeClock extends FunctionReferenceImpl implements Function0 {
    public static final CurrentTimeClock INSTANCE = new CurrentTimeClock(0, System.class, "currentTimeMillis", "currentTimeMillis()J", 0);

    public CurrentTimeClock(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object invoke() {
        // Calls System.currentTimeMillis on every call and boxes the result as a Long.
        return Long.valueOf(System.currentTimeMillis());
    }
}
