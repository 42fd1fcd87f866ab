/*
 * Keeps the search screen's query field, result list, empty text and voice button as final fields
 * that the constructor sets once.
 */
package com.elrizo.tv.databinding;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/** View binding of layout show_with_viewbinding; SearchActivity looks up the views. */
public final class SearchBinding {
    public final LinearLayout root;
    public final TextView emptyView;
    public final EditText queryInput;
    public final RecyclerView resultsList;
    public final ImageView voiceButton;

    /**
     * EditText is a TextView, so passing queryInput in the emptyView position still compiles; the
     * other parameters have unrelated types.
     */
    public SearchBinding(LinearLayout root, TextView emptyView, EditText queryInput, RecyclerView resultsList,
            ImageView voiceButton) {
        this.root = root;
        this.emptyView = emptyView;
        this.queryInput = queryInput;
        this.resultsList = resultsList;
        this.voiceButton = voiceButton;
    }
}
