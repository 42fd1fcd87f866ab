/*
 * Row holder that keeps the inflated programme-row binding so the adapter can reach the row's
 * child views; the binding's root LinearLayout is the item view.
 */
package app.guide;

import android.widget.LinearLayout;

import binding.ProgrammeRowBinding;

import l1.W_2;

public final class ProgrammeViewHolder extends W_2 {
    public final ProgrammeRowBinding binding;

    public ProgrammeViewHolder(ProgrammeRowBinding programmeRowBinding) {
        super((LinearLayout) programmeRowBinding.root);
        this.binding = programmeRowBinding;
    }
}
