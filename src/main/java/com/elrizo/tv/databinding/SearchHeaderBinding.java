package com.elrizo.tv.databinding;

import android.widget.TextView;

/** View binding of layout item_search_header, whose root is its only view. */
public final class SearchHeaderBinding {
    public final TextView root;
    public final TextView title;

    public SearchHeaderBinding(TextView root, TextView title) {
        this.root = root;
        this.title = title;
    }
}
