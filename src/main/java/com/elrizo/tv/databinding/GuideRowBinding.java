/*
 * Holds the views of one guide channel row in final fields that the constructor sets once; the
 * class does no lookup of its own.
 */
package com.elrizo.tv.databinding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** View binding of layout programme_row, a channel row of the guide; GuideChannelAdapter looks up the views. */
public final class GuideRowBinding {
    public final LinearLayout root;
    public final ImageView logo;
    public final ImageView catchupIcon;
    public final TextView label;
    public final TextView playingIndicator;
    public final TextView programmeTitle;
    public final ProgressBar progress;

    /**
     * logo and catchupIcon are both ImageViews, and label, playingIndicator and programmeTitle are
     * all TextViews. The argument order must be kept, because a mix-up still compiles.
     */
    public GuideRowBinding(LinearLayout root, ImageView logo, ImageView catchupIcon, TextView label,
            TextView playingIndicator, TextView programmeTitle, ProgressBar progress) {
        this.root = root;
        this.logo = logo;
        this.catchupIcon = catchupIcon;
        this.label = label;
        this.playingIndicator = playingIndicator;
        this.programmeTitle = programmeTitle;
        this.progress = progress;
    }
}
