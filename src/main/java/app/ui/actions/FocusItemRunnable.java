/*
 * Moves focus to the item view at a stored adapter position in one of the activity's two recycler
 * lists, and the mode picks the list. As a Runnable it can be posted to run later. By then the
 * list may have laid out the row, and when no holder is bound at that position, run does nothing.
 */
package app.ui.actions;

import android.view.View;

import com.elrizo.tv.ui.main.MainActivity;

import androidx.recyclerview.widget.RecyclerView;
import com.elrizo.tv.databinding.ActivityBinding;
import kotlin.jvm.internal.Intrinsics;

public final class FocusItemRunnable implements Runnable {
    public final int mode;
    public final MainActivity activity;
    /**
     * This is an adapter position. findViewHolderForAdapterPosition returns null for rows that are
     * not currently laid out, for example rows scrolled off screen.
     */
    public final int position;

    public FocusItemRunnable(MainActivity mainActivity, int position, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
        this.position = position;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                ActivityBinding activityBinding = this.activity.binding;
                // A null binding throws UninitializedPropertyAccessException, so this runnable
                // must not run before the activity sets its binding.
                if (activityBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // Mode 0 uses categoryList and every other mode uses channelRecycler. When no holder is found,
                // nothing is focused and no error is raised.
                RecyclerView.ViewHolder viewHolder = activityBinding.categoryList.findViewHolderForAdapterPosition(this.position);
                if (viewHolder != null) {
                    View view = viewHolder.itemView;
                    if (view != null) {
                        view.requestFocus();
                        return;
                    }
                    return;
                }
                return;
            }

            default: {
                ActivityBinding activityBinding2 = this.activity.binding;
                if (activityBinding2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                RecyclerView.ViewHolder viewHolder2 = activityBinding2.channelRecycler.findViewHolderForAdapterPosition(this.position);
                if (viewHolder2 != null) {
                    View view2 = viewHolder2.itemView;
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
