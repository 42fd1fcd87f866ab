/*
 * Supplies System.currentTimeMillis as a no-argument function through one shared INSTANCE and
 * returns the time boxed as a Long.
 */
package app.license;

import kotlin.jvm.internal.FunctionReferenceImpl;

import kotlin.jvm.functions.Function0;

public final class SystemClock2 extends FunctionReferenceImpl implements Function0 {
    public static final SystemClock2 INSTANCE = new SystemClock2(0, System.class, "currentTimeMillis", "currentTimeMillis()J", 0);

    public SystemClock2(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object invoke() {
        // Calls System.currentTimeMillis on every call; the metadata given to the superclass only
        // names the method.
        return Long.valueOf(System.currentTimeMillis());
    }
}
