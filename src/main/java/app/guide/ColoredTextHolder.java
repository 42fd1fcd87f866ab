/*
 * Row holder for a single TextView. It loads two colour state lists from resources once, at
 * construction, so binding can switch the text between them without looking them up again for
 * every row.
 */
package app.guide;

import android.content.res.ColorStateList;
import android.widget.TextView;

import com.elrizo.tv.R;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Both colour lists are read through the view's own context, so they follow that context's theme.
 */
public final class ColoredTextHolder extends RecyclerView.ViewHolder {
    public final TextView textView;
    public final ColorStateList primaryColors;
    public final ColorStateList secondaryColors;

    public ColoredTextHolder(TextView textView) {
        super(textView);
        this.textView = textView;
        ColorStateList primary = androidx.core.content.ContextCompat.getColorStateList(textView.getContext(), R.color.text_programme_description);
        kotlin.jvm.internal.Intrinsics.checkNotNull(primary);
        this.primaryColors = primary;
        ColorStateList secondary = androidx.core.content.ContextCompat.getColorStateList(textView.getContext(), R.color.text_programme_description_muted);
        kotlin.jvm.internal.Intrinsics.checkNotNull(secondary);
        this.secondaryColors = secondary;
    }
}
