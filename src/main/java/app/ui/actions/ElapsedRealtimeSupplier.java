/*
 * Function0 that returns SystemClock.elapsedRealtime() boxed as a Long, which is milliseconds
 * since boot including deep sleep. The sleep timer uses it to compute its end time.
 */
package app.ui.actions;

import android.os.SystemClock;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class ElapsedRealtimeSupplier extends FunctionReferenceImpl implements Function0 {

    /**
     * Shared single instance; the constructor arguments only describe the referenced method.
     */
    public static final ElapsedRealtimeSupplier instance =
            new ElapsedRealtimeSupplier(0, SystemClock.class, "elapsedRealtime", "elapsedRealtime()J", 0);

    public ElapsedRealtimeSupplier(int arity, Class ownerClass, String functionName,
                                   String signature, int flags) {
        super(arity, ownerClass, functionName, signature, flags);
    }

    @Override
    public final Object invoke() {
        return Long.valueOf(SystemClock.elapsedRealtime());
    }

}
