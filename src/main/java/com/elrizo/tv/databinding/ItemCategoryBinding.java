package com.elrizo.tv.databinding;

import android.widget.FrameLayout;
import android.widget.TextView;

/** View binding of layout item_category; ContentAdapter looks up the view. */
public final class ItemCategoryBinding {
    public final FrameLayout root;
    public final TextView categoryName;

    public ItemCategoryBinding(FrameLayout root, TextView categoryName) {
        this.root = root;
        this.categoryName = categoryName;
    }
}
