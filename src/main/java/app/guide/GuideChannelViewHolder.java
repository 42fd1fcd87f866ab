/*
 * Row holder that keeps the inflated programme-row binding so the adapter can reach the row's
 * child views; the binding's root LinearLayout is the item view.
 */
package app.guide;

import android.widget.LinearLayout;

import com.elrizo.tv.databinding.GuideRowBinding;

import androidx.recyclerview.widget.RecyclerView;

public final class GuideChannelViewHolder extends RecyclerView.ViewHolder {
    public final GuideRowBinding binding;

    public GuideChannelViewHolder(GuideRowBinding binding) {
        super((LinearLayout) binding.root);
        this.binding = binding;
    }
}
