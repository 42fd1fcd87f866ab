/*
 * Row holder that wraps an ItemProgrammeBinding object and uses its root LinearLayout as the item
 * view.
 */
package app.guide;

import android.widget.LinearLayout;

import app.databinding.ItemProgrammeBinding;

import l1.W_2;

public final class ChannelViewHolder extends W_2 {
    public final ItemProgrammeBinding binding;

    public ChannelViewHolder(ItemProgrammeBinding channelDao) {
        super((LinearLayout) channelDao.root);
        this.binding = channelDao;
    }
}
