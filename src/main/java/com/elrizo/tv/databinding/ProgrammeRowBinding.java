/*
 * Holds the views of one channel list row, including its TimelineView, in final fields that the
 * constructor sets once. The class looks nothing up and holds no other state.
 */
package com.elrizo.tv.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrizo.tv.ui.guide.TimelineView;

/** View binding of layout item_channel_row; ChannelAdapter looks up the views. */
public final class ProgrammeRowBinding {
    public final LinearLayout root;
    public final ImageView catchupBadge;
    public final ImageView logo;
    public final ImageView marker;
    public final TextView title;
    public final TextView number;
    public final TextView favorite;
    public final TimelineView timeline;

    /**
     * Three ImageViews and then three TextViews come in a row, so reordering arguments of the same
     * type compiles yet binds the wrong views.
     */
    public ProgrammeRowBinding(LinearLayout root, ImageView catchupBadge, ImageView logo, ImageView marker,
            TextView title, TextView number, TextView favorite, TimelineView timeline) {
        this.root = root;
        this.catchupBadge = catchupBadge;
        this.logo = logo;
        this.marker = marker;
        this.title = title;
        this.number = number;
        this.favorite = favorite;
        this.timeline = timeline;
    }
}
