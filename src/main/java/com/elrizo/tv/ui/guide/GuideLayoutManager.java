/*
 * Changes how a vertical list scrolls a focused row into view: it snaps the row to a whole-row
 * slot and keeps one row of margin at each edge when four or more rows fit.
 */
package com.elrizo.tv.ui.guide;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

public final class GuideLayoutManager extends LinearLayoutManager {
    public GuideLayoutManager(Context context) {
        super(context);
    }

    @Override
    public final boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect, boolean immediate, boolean focusedChildVisible) {
        Intrinsics.checkNotNullParameter(child, "child");
        Intrinsics.checkNotNullParameter(rect, "rect");
        // top is measured from the start of the content area, leaving out the item's top
        // decoration and the list padding.
        int top = child.getTop() - getTopDecorationHeight(child) - getPaddingTop();
        int height = child.getHeight();
        int available = getHeight() - getPaddingTop() - getPaddingBottom();
        int dy = 0;
        // Snap the child to a whole row, keeping one row of margin when at least four rows fit.
        if (height > 0) {
            int visibleRows = available / height;
            if (visibleRows > 0) {
                int preferredTopRow = visibleRows >= 4 ? 1 : 0;
                int center = top + height / 2;
                int row = center / height;
                // floor division for negative positions
                if (center - row * height != 0 && (center ^ height) < 0) {
                    row--;
                }
                // Example: 600 px of space and 100 px rows give 6 rows and slots 1 to 4; a child
                // at top 520 has center 570 and row 5, is clamped to 4, and dy = 520 - 400 = 120.
                int clamped = RangesKt.coerceIn(row, preferredTopRow, (visibleRows - 1) - preferredTopRow);
                dy = top - clamped * height;
            }
        }
        // Returning false tells RecyclerView no scroll was made.
        if (dy == 0) {
            return false;
        }
        if (immediate) {
            parent.scrollBy(0, dy);
        } else {
            parent.smoothScrollBy(0, dy);
        }
        return true;
    }
}
