package app.timer;

import android.os.Handler;
import android.os.Looper;

/**
 * Where a timer posts its end: target is a handler on the main looper. The sleep timer, the one
 * caller, asks for kind 2.
 */
public final class TimerSource {
    public final Object target;
    public final int kind;

    public TimerSource(int kind) {
        this.kind = kind;
        this.target = new Handler(Looper.getMainLooper());
    }
}
