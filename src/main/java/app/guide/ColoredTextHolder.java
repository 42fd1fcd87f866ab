/*
 * Row holder for a single TextView. It loads two colour state lists from resources once, at
 * construction, so binding can switch the text between them without looking them up again for
 * every row.
 */
package app.guide;

import android.content.res.ColorStateList;
import android.widget.TextView;

import l1.W_2;

/**
 * Both colour lists are read through the view's own context, so they follow that context's theme.
 */
public final class ColoredTextHolder extends W_2 {
    public final TextView textView;
    public final ColorStateList primaryColors;
    public final ColorStateList secondaryColors;

    public ColoredTextHolder(TextView textView) {
        super(textView);
        this.textView = textView;
        ColorStateList primary = com.bumptech.glide.d_2.u(textView.getContext(), R.color.text_programme_description);
        N2.h_2.b(primary);
        this.primaryColors = primary;
        ColorStateList secondary = com.bumptech.glide.d_2.u(textView.getContext(), R.color.text_programme_description_muted);
        N2.h_2.b(secondary);
        this.secondaryColors = secondary;
    }
}
