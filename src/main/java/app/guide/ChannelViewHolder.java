/*
 * Row holder that wraps a ChannelDao binding object and uses its root LinearLayout as the item
 * view.
 */
package app.guide;

import android.widget.LinearLayout;

import app.database.ChannelDao;

import l1.W_2;

public final class ChannelViewHolder extends W_2 {
    public final ChannelDao binding;

    public ChannelViewHolder(ChannelDao channelDao) {
        super((LinearLayout) channelDao.root);
        this.binding = channelDao;
    }
}
