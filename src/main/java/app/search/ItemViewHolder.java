package app.search;

import android.widget.LinearLayout;

import app.database.ChannelDao;

import recycler.RecyclerHolder;

public final class ItemViewHolder extends RecyclerHolder {
    public final ChannelDao binding;

    /**
     * Holds the views of one channel, programme, recent-query or action row. The LinearLayout root
     * is the item view.
     */
    public ItemViewHolder(ChannelDao binding) {
        super((LinearLayout) binding.root);
        this.binding = binding;
    }
}
