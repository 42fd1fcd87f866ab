/*
 * Row holder that wraps an ItemProgrammeBinding object and uses its root LinearLayout as the item
 * view.
 */
package app.guide;

import android.widget.LinearLayout;

import com.elrizo.tv.databinding.ItemProgrammeBinding;

import androidx.recyclerview.widget.RecyclerView;

public final class ChannelViewHolder extends RecyclerView.ViewHolder {
    public final ItemProgrammeBinding binding;

    public ChannelViewHolder(ItemProgrammeBinding channelDao) {
        super((LinearLayout) channelDao.root);
        this.binding = channelDao;
    }
}
