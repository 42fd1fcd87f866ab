/*
 * Touch listener that consumes every touch, so the view's own touch and click handling never run.
 */
package app.ui.actions;

import android.view.MotionEvent;
import android.view.View;

public final class TouchConsumer implements View.OnTouchListener {

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }
}
