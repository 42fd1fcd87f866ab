package app.ui.actions;

import android.view.View;

import com.elrizo.tv.ui.main.MainActivity;

import N2.Intrinsics;
import app.databinding.ActivityBinding;
import l1.W_2;

/**
 * Focuses the item at a given position in one of two lists, picked by mode.
 */
public final class FocusItemRunnable implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final int position;

    /**
     * Position comes before mode in the arguments.
     */
    public FocusItemRunnable(MainActivity mainActivity, int i, int i2) {
        this.mode = i2;
        this.activity = mainActivity;
        this.position = i;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                ActivityBinding activityBinding = this.activity.G;
                if (activityBinding == null) {
                    Intrinsics.h("binding");
                    throw null;
                }
                // Mode 0 uses list u and every other mode uses list y. When F returns no holder,
                // nothing is focused and no error is raised.
                W_2 viewHolder = activityBinding.u.F(this.position);
                if (viewHolder != null) {
                    View view = viewHolder.a;
                    if (view != null) {
                        view.requestFocus();
                        return;
                    }
                    return;
                }
                return;
            }

            default: {
                ActivityBinding activityBinding2 = this.activity.G;
                if (activityBinding2 == null) {
                    Intrinsics.h("binding");
                    throw null;
                }
                W_2 viewHolder2 = activityBinding2.y.F(this.position);
                if (viewHolder2 != null) {
                    View view2 = viewHolder2.a;
                    if (view2 != null) {
                        view2.requestFocus();
                        return;
                    }
                    return;
                }
                return;
            }
        }
    }
}
