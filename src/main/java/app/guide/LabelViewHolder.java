/*
 * Row holder whose whole item view is one TextView, kept for direct access.
 */
package app.guide;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class LabelViewHolder extends RecyclerView.ViewHolder {
    public final TextView textView;

    public LabelViewHolder(TextView textView) {
        super(textView);
        this.textView = textView;
    }
}
