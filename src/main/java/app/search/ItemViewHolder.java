/*
 * Holds the item-row binding for one recycled list view, and that binding's root becomes the
 * holder's item view.
 */
package app.search;

import com.elrizo.tv.databinding.SearchItemBinding;

import androidx.recyclerview.widget.RecyclerView;

public final class ItemViewHolder extends RecyclerView.ViewHolder {
    public final SearchItemBinding binding;

    public ItemViewHolder(SearchItemBinding binding) {
        super(binding.root);
        this.binding = binding;
    }
}
