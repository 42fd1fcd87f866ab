/*
 * Menu entry that only shows a title; its equality and hash depend on the text alone.
 */
package app.ui.actions;

import kotlin.jvm.internal.Intrinsics;

public final class HeaderItem implements MenuItem {

    public final String text;

    public HeaderItem(String text) {
        // A null text is rejected here, which keeps hashCode from failing later.
        Intrinsics.checkNotNullParameter(text, "text");
        this.text = text;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof HeaderItem)) {
            return false;
        }
        HeaderItem item = (HeaderItem) other;
        if (!Intrinsics.areEqual(text, item.text)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // This matches equals, because equal texts give equal hashes.
        return text.hashCode();
    }

    @Override
    public final String toString() {
        return "Header(text=" + text + ")";
    }
}
