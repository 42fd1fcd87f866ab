/*
 * Adds bottom space under the last row only, sized as the remainder left when the list's inner
 * height is divided by the row's layout height.
 */
package app.guide.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Pads the last row item so it sits cleanly within the RecyclerView viewport. */
public final class LastItemPaddingDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
        int position = -1;
        if (holder != null && holder.getBindingAdapter() != null) {
            position = holder.getBindingAdapterPosition();
        }
        // Every row except the last gets an empty rect; a position of -1 never counts as last.
        boolean isLast = position >= 0 && position == state.getItemCount() - 1;
        if (!isLast) {
            outRect.setEmpty();
            return;
        }
        int available = parent.getHeight() - parent.getPaddingTop() - parent.getPaddingBottom();
        int viewHeight = view.getLayoutParams().height;
        // For example, 1000 px of space and 300 px rows give 100 px; rows without a fixed positive
        // height, or at least as tall as the space, get none.
        int padding = (viewHeight > 0 && available > viewHeight) ? available % viewHeight : 0;
        outRect.set(0, 0, 0, padding);
    }
}
