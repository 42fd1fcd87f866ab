package app.display;

import android.os.Handler;

import com.elrizo.tv.ui.main.MainActivity;

import playback.y_2;

import java.util.concurrent.atomic.AtomicBoolean;

public final class DisplayModeVideoRenderer extends x0.e_2 {
    
    public final P1.r_2 pendingSwitch;

    public DisplayModeVideoRenderer(MainActivity mainActivity, boolean decoderFallback, Handler handler, y_2 videoEventListener, P1.r_2 switchState, m0.l_2 codecSelector) {
        super(mainActivity, codecSelector, decoderFallback, handler, videoEventListener);
        this.pendingSwitch = switchState;
    }

    @Override
    public final d0.h_2 C(m0.p_2 codecInfo, V.o_2 oldFormat, V.o_2 newFormat) {
        N2.h_2.e(codecInfo, "codecInfo");
        N2.h_2.e(oldFormat, "oldFormat");
        // getAndSet clears the flag atomically, so only the first codec reuse check after a switch
        // gets the fixed result. Later checks fall through to the default evaluation.
        boolean pending = ((AtomicBoolean) this.pendingSwitch.d).getAndSet(false);
        if (pending) {
            return new d0.h_2(codecInfo.a, oldFormat, newFormat, 0, 4);
        }
        return super.C(codecInfo, oldFormat, newFormat);
    }
}
