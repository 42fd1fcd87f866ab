/*
 * Row holder that wraps an ItemProgrammeBinding object and uses its root LinearLayout as the item
 * view.
 */
package app.guide;

import android.widget.LinearLayout;

import com.elrizo.tv.databinding.ItemProgrammeBinding;

import androidx.recyclerview.widget.RecyclerView;

public final class ShowViewHolder extends RecyclerView.ViewHolder {
    public final ItemProgrammeBinding binding;

    public ShowViewHolder(ItemProgrammeBinding binding) {
        super((LinearLayout) binding.root);
        this.binding = binding;
    }
}
