/*
 * Row holder whose whole item view is one TextView, kept for direct access.
 */
package app.guide;

import android.widget.TextView;

import l1.W_2;

public final class LabelViewHolder extends W_2 {
    public final TextView textView;

    public LabelViewHolder(TextView textView) {
        super(textView);
        this.textView = textView;
    }
}
