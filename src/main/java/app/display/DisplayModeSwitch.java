package app.display;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The display-mode switch for the frame rate that a FrameRateListener measures: the estimate is
 * read on the main thread until it exists, then the window asks for the display mode of the same
 * resolution with the lowest refresh rate that is a whole multiple of it (25 fps plays at 25 or
 * 50 Hz). pending tells DisplayModeVideoRenderer to rebuild its codec for the new mode.
 */
public final class DisplayModeSwitch implements Runnable {
    public final AtomicBoolean pending = new AtomicBoolean();
    public final Activity activity;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public FrameRateEstimate estimate;

    public DisplayModeSwitch(Activity activity) {
        this.activity = activity;
    }

    /** Reads estimate from now on, in place of the one read before. */
    public final void watch(FrameRateEstimate estimate) {
        this.estimate = estimate;
        this.handler.removeCallbacks(this);
        this.handler.postDelayed(this, 500);
    }

    public final void stop() {
        this.handler.removeCallbacks(this);
    }

    @Override
    public final void run() {
        int rate = this.estimate.frameRate;
        if (rate <= 0) {
            this.handler.postDelayed(this, 500);
            return;
        }
        // Display modes came with API 23.
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }
        Window window = this.activity.getWindow();
        Display display = this.activity.getWindowManager().getDefaultDisplay();
        Display.Mode current = display.getMode();
        Display.Mode best = null;
        for (Display.Mode mode : display.getSupportedModes()) {
            if (mode.getPhysicalWidth() == current.getPhysicalWidth() && mode.getPhysicalHeight() == current.getPhysicalHeight()
                    && Math.round(mode.getRefreshRate()) % rate == 0 && (best == null || mode.getRefreshRate() < best.getRefreshRate())) {
                best = mode;
            }
        }
        int preferred = window.getAttributes().preferredDisplayModeId;
        if (best != null && best.getModeId() != preferred && (preferred != 0 || best.getModeId() != current.getModeId())) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.preferredDisplayModeId = best.getModeId();
            window.setAttributes(attributes);
            this.pending.set(true);
        }
    }
}
