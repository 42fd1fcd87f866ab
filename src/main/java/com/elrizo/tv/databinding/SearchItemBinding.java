/*
 * Holds one search result row's views, two images and two texts, in final fields that the
 * constructor sets once.
 */
package com.elrizo.tv.databinding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** View binding of layout item_search_result; SearchResultsAdapter looks up the views. */
public final class SearchItemBinding {
    public final LinearLayout root;
    public final ImageView archiveIcon;
    public final ImageView logo;
    public final TextView subtitle;
    public final TextView title;

    /**
     * archiveIcon and logo are both ImageViews, and subtitle and title are both TextViews, so
     * either pair can be swapped and still compile.
     */
    public SearchItemBinding(LinearLayout root, ImageView archiveIcon, ImageView logo, TextView subtitle,
            TextView title) {
        this.root = root;
        this.archiveIcon = archiveIcon;
        this.logo = logo;
        this.subtitle = subtitle;
        this.title = title;
    }
}
