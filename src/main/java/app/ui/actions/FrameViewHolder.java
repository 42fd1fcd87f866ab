/*
 * RecyclerView holder for one category row; it keeps the inflated ItemCategoryBinding so its views
 * are reachable directly, and the binding's root becomes the item view.
 */
package app.ui.actions;

import androidx.recyclerview.widget.RecyclerView;

import com.elrizo.tv.databinding.ItemCategoryBinding;

public final class FrameViewHolder extends RecyclerView.ViewHolder {
   public final ItemCategoryBinding binding;

   public FrameViewHolder(ItemCategoryBinding binding) {
      super(binding.root);
      this.binding = binding;
   }
}
