/*
 * Holds a channel row's binding together with the number view's width as laid out.
 */
package app.guide.adapter;

import com.elrizo.tv.databinding.ProgrammeRowBinding;

import androidx.recyclerview.widget.RecyclerView;

/**
 * One channel row: channel number, logo, name and the channel's programme timeline.
 */
public final class ProgrammeViewHolder extends RecyclerView.ViewHolder {

    public final ProgrammeRowBinding binding;
    /** Initial layout width of the number view. */
    public final int itemWidth;

    public ProgrammeViewHolder(ProgrammeRowBinding binding) {
        super(binding.root);
        this.binding = binding;
        // Read at construction, before ChannelAdapter.bindRow resizes the number view, so it
        // remains the base for the column-width calculation.
        this.itemWidth = binding.number.getLayoutParams().width;
    }
}
