package com.elrizo.tv.ui.guide;

import N2.h_2;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import k3.e_2;

import l1.I_2;

public final class GuideLayoutManager extends LinearLayoutManager {
    @Override
    public final boolean g0(RecyclerView parent, View child, Rect rect, boolean immediate, boolean focusedChildVisible) {
        h_2.e(child, "child");
        h_2.e(rect, "rect");
        int top = child.getTop() - ((I_2) child.getLayoutParams()).b.top - B();
        int height = child.getHeight();
        int available = n - B() - y();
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
                int clamped = e_2.p(row, preferredTopRow, (visibleRows - 1) - preferredTopRow);
                dy = top - clamped * height;
            }
        }
        if (dy == 0) {
            return false;
        }
        if (immediate) {
            parent.scrollBy(0, dy);
        } else {
            parent.e0(0, dy, false);
        }
        return true;
    }
}
