package app.ui.actions;

import android.os.SystemClock;

/**
 * Boot-relative milliseconds including deep sleep; wall-clock changes never shift it, so stored
 * deadlines stay comparable.
 */
public final class ElapsedRealtimeSupplier extends N2.g_2 implements M2.a_2 {

    public static final ElapsedRealtimeSupplier instance =
            new ElapsedRealtimeSupplier(0, SystemClock.class, "elapsedRealtime", "elapsedRealtime()J", 0);

    public ElapsedRealtimeSupplier(int arity, Class ownerClass, String functionName,
                                   String signature, int flags) {
        super(arity, ownerClass, functionName, signature, flags);
    }

    @Override
    public final Object b() {
        return Long.valueOf(SystemClock.elapsedRealtime());
    }

}
