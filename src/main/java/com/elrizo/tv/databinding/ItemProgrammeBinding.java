package com.elrizo.tv.databinding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** View binding of layout item_programme, a programme of the guide's schedule; ScheduleAdapter looks up the views. */
public final class ItemProgrammeBinding {
    public final LinearLayout root;
    public final ImageView catchupIcon;
    public final TextView liveBadge;
    public final TextView time;
    public final TextView title;

    public ItemProgrammeBinding(LinearLayout root, ImageView catchupIcon, TextView liveBadge, TextView time,
            TextView title) {
        this.root = root;
        this.catchupIcon = catchupIcon;
        this.liveBadge = liveBadge;
        this.time = time;
        this.title = title;
    }
}
