/*
 * Holds the header binding for a section title row, and the binding's root TextView becomes the
 * holder's item view.
 */
package app.search;

import androidx.recyclerview.widget.RecyclerView;

import com.elrizo.tv.databinding.SearchHeaderBinding;

public final class TextHeaderViewHolder extends RecyclerView.ViewHolder {
    public final SearchHeaderBinding binding;

    public TextHeaderViewHolder(SearchHeaderBinding binding) {
        super(binding.root);
        this.binding = binding;
    }
}
