package app.ui.actions;

import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.player.PlayerHolder;

/**
 * Row holder whose item view is the binding root, which must be a FrameLayout.
 */
public final class FrameViewHolder extends RecyclerView.ViewHolder {
   public final PlayerHolder binding;

   public FrameViewHolder(PlayerHolder binding) {
      super((FrameLayout)binding.root);
      this.binding = binding;
   }
}
