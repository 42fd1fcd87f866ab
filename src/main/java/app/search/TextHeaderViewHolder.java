package app.search;

import android.widget.TextView;

import recycler.PlayerHolder;
import recycler.RecyclerHolder;

public final class TextHeaderViewHolder extends RecyclerHolder {
    public final PlayerHolder binding;

    /**
     * The header layout's root is the TextView itself, so it is also the item view.
     */
    public TextHeaderViewHolder(PlayerHolder binding) {
        super((TextView) binding.text);
        this.binding = binding;
    }
}
