/*
 * Draws one guide row as programme cells across the current TimeWindow, each a rounded rectangle
 * with its title ellipsized to fit, plus a thin vertical line at the window's startTime. The
 * setters change the inputs and request a redraw; onDraw maps start and stop times to x positions
 * and picks colours, and drawCell paints one cell. Title widths and truncated titles are cached
 * per programme index in parallel arrays that setProgrammes resizes or resets.
 */
package com.elrizo.tv.ui.guide;

import kotlin.collections.EmptyList;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import java.util.Arrays;
import java.util.List;

import app.data.model.Programme;

import app.guide.adapter.TimeWindow;

import androidx.core.content.ContextCompat;

public final class TimelineView extends View { 

    public List programmes = EmptyList.INSTANCE;
    public boolean rowFocused;
    public TimeWindow state;

    public final float density;
    public final float verticalInset;
    public final float cornerRadius;
    public final float horizontalPadding;

    public final Paint normalPaint;
    public final Paint currentPaint;
    public final Paint pastPaint;
    public final Paint focusedPaint;
    public final Paint nowPaint;
    public final TextPaint normalTextPaint;
    public final TextPaint pastTextPaint;
    public final TextPaint focusedTextPaint;
    public final String emptyText;
    public final float baselineOffset;
    public final RectF bounds;


    /**
     * Parallel caches indexed like programmes: measuredWidths holds -1 until a title is measured,
     * and truncatedTexts/truncatedWidths hold the last ellipsized title and the width it was cut
     * for; truncatedEmptyText and lastEmptyWidth do the same for the empty-row text.
     */
    public float[] measuredWidths;
    public float[] truncatedWidths;
    public CharSequence[] truncatedTexts;
    public CharSequence truncatedEmptyText;
    public float lastEmptyWidth;

    public final List<Programme> getProgrammes() {
        return this.programmes;
    }

    public final void setProgrammes(List<Programme> list) {
        Intrinsics.checkNotNullParameter(list, "value");
        // The list is compared by reference, so passing the same list object after changing its
        // contents keeps the old cached widths.
        if (list != this.programmes) {
            this.programmes = list;
            int size = list.size();
            // Arrays are reallocated only when the size changes; for a same-sized list, clearing
            // truncatedTexts is enough because drawCell rebuilds any null entry.
            if (this.measuredWidths.length != size) {
                this.measuredWidths = new float[size];
                this.truncatedWidths = new float[size];
                this.truncatedTexts = new CharSequence[size];
            } else {
                Arrays.fill(this.truncatedTexts, null);
            }
            Arrays.fill(this.measuredWidths, 0, this.measuredWidths.length, -1.0f);
        }
        invalidate();
    }

    public final boolean getRowFocused() {
        return this.rowFocused;
    }

    public final void setRowFocused(boolean focused) {
        if (this.rowFocused != focused) {
            this.rowFocused = focused;
            invalidate();
        }
    }

    public final TimeWindow getState() {
        return this.state;
    }

    public final void setState(TimeWindow timeWindow) {
        this.state = timeWindow;
        invalidate();
    }

    public TimelineView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        Intrinsics.checkNotNullParameter(context, "context");
        float density = getResources().getDisplayMetrics().density;
        this.density = density;
        // Insets, corner radius and padding are in dp: at density 2 cells get a 6 px vertical
        // inset, 8 px corners and 24 px text padding.
        this.verticalInset = 3 * density;
        this.cornerRadius = 4 * density;
        this.horizontalPadding = 12 * density;
        this.normalPaint = createPaint(2131099711);
        this.currentPaint = createPaint(2131099712);
        this.pastPaint = createPaint(2131099713);
        this.focusedPaint = createPaint(2131099752);
        this.nowPaint = createPaint(2131099673);
        this.normalTextPaint = createTextPaint(2131099760);
        this.pastTextPaint = createTextPaint(2131099761);
        this.focusedTextPaint = createTextPaint(2131099759);
        this.bounds = new RectF();
        String string = context.getString(2131820703);
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        this.emptyText = string;
        this.measuredWidths = new float[0];
        this.truncatedWidths = new float[0];
        this.truncatedTexts = new CharSequence[0];
        this.truncatedEmptyText = string;
        this.lastEmptyWidth = -1.0f;
        // createTextPaint gives every text paint the same size, so this one offset centres text
        // drawn with any of them.
        this.baselineOffset = -((this.normalTextPaint.descent() + this.normalTextPaint.ascent()) / 2);
    }

    private final float getTextBaseline() {
        return this.bounds.centerY() + this.baselineOffset;
    }

    public final Paint createPaint(int resId) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ContextCompat.getColor(getContext(), resId));
        return paint;
    }

    public final TextPaint createTextPaint(int resId) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ContextCompat.getColor(getContext(), resId));
        paint.setTextSize(getResources().getDimension(2131165322));
        return paint;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        TimeWindow window = this.state;
        if (window != null) {
            float width = getWidth();
            float height = getHeight();
            long duration = window.windowLength;
            float timeToPx = width / ((float) duration);
            long windowStart = window.windowStart;
            long windowEnd = windowStart + duration;
            List<Programme> list = this.programmes;
            if (list.isEmpty()) {
                // With no programmes, one cell with index -1 spans the row, using the focused
                // colours when the row has focus and otherwise the normal background with the past
                // text colour.
                this.bounds.set(0.0f, this.verticalInset, width - this.verticalInset, height - this.verticalInset);
                Paint paint = this.rowFocused ? this.focusedPaint : this.normalPaint;
                TextPaint emptyTextPaint = this.rowFocused ? this.focusedTextPaint : this.pastTextPaint;
                drawCell(canvas, -1, this.emptyText, paint, emptyTextPaint);
            } else {
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    Programme programme = list.get(i);
                    long stop = programme.stop;
                    long start = programme.start;
                    // Programmes ending at or before the window start are skipped, and the loop
                    // stops at the first one starting at or after the window end, so it relies on
                    // the list being ordered by start time.
                    if (stop > windowStart) {
                        if (start >= windowEnd) {
                            break;
                        }
                        // Example: 1200 px over a 2-hour window gives 1 px per 6,000 ms; a
                        // programme from 10 minutes before the window start to 30 minutes after
                        // maps to left -100, clamped to 0, and right 300.
                        float left = ((float) (start - windowStart)) * timeToPx;
                        if (left < 0.0f) {
                            left = 0.0f;
                        }
                        float right = ((float) (stop - windowStart)) * timeToPx;
                        if (right > width) {
                            right = width;
                        }
                        // Subtracting the inset leaves a gap before the next cell (right 300
                        // becomes 294 at density 2); a cell narrower than 2 dp after that is not
                        // drawn.
                        float cellRight = right - this.verticalInset;
                        if (!(cellRight - left < 2 * this.density)) {
                            this.bounds.set(left, this.verticalInset, cellRight, height - this.verticalInset);
                            // Only the programme containing initialTime is highlighted, and only
                            // while the row has focus.
                            boolean focused = this.rowFocused && window.initialTime >= start && window.initialTime < stop;
                            long now = window.startTime;
                            boolean current = now >= start && now < stop;
                            boolean past = stop <= now;
                            String title = programme.title;
                            // Background priority is focused, then current (contains startTime),
                            // then past, then normal; text has no current colour, so a current
                            // programme uses the normal text paint.
                            Paint cellPaint = focused ? this.focusedPaint : current ? this.currentPaint : past ? this.pastPaint : this.normalPaint;
                            TextPaint cellTextPaint = focused ? this.focusedTextPaint : past ? this.pastTextPaint : this.normalTextPaint;

                            drawCell(canvas, i, title, cellPaint, cellTextPaint);
                        }
                    }
                }
            }
            float nowX = ((float) (window.startTime - windowStart)) * timeToPx;
            if (0.0f <= nowX && nowX <= width) {
                // The line is 1 dp wide and centred on the startTime position.
                float markerWidth = this.density / 2;
                canvas.drawRect(nowX - markerWidth, 0.0f, nowX + markerWidth, height, this.nowPaint);
            }
        }
    }

    // Text widths and ellipsized titles are cached per programme index.
    public final void drawCell(Canvas canvas, int index, String str, Paint bg, TextPaint textPaint) {

        CharSequence text;
        float radius = this.cornerRadius;
        canvas.drawRoundRect(this.bounds, radius, radius, bg);
        // Text space is the cell width less padding on both sides; below the text size only the
        // background is drawn.
        float width = this.bounds.width() - (2 * this.horizontalPadding);
        if (width < textPaint.getTextSize()) {
            return;
        }
        // Measuring and ellipsizing use normalTextPaint whichever paint draws the text, which
        // holds because all text paints share one size.
        TextPaint paint = this.normalTextPaint;
        if (index < 0) {
            if (width != this.lastEmptyWidth) {
                this.lastEmptyWidth = width;
                this.truncatedEmptyText = TextUtils.ellipsize(this.emptyText, paint, width, TextUtils.TruncateAt.END);
            }
            text = this.truncatedEmptyText;
        } else if (index >= this.truncatedTexts.length) {
            CharSequence ellipsize = TextUtils.ellipsize(str, paint, width, TextUtils.TruncateAt.END);
            Intrinsics.checkNotNullExpressionValue(ellipsize, "ellipsize(...)");
            text = ellipsize;
        } else {
            float measured = this.measuredWidths[index];
            if (measured < 0.0f) {
                measured = paint.measureText(str);
                this.measuredWidths[index] = measured;
            }
            // A title that fits is drawn whole; otherwise the cached truncation is reused only if
            // made for this exact width, so a cell clipped narrower at the window edge gets a
            // fresh ellipsis.
            if (measured <= width) {
                text = str;
            } else {
                text = this.truncatedTexts[index];
                if (text == null || this.truncatedWidths[index] != width) {
                    text = TextUtils.ellipsize(str, paint, width, TextUtils.TruncateAt.END);
                    this.truncatedTexts[index] = text;
                    this.truncatedWidths[index] = width;
                    Intrinsics.checkNotNullExpressionValue(text, "also(...)");
                }
            }
        }
        // The baseline is the cell's vertical centre shifted by baselineOffset.
        canvas.drawText(text, 0, text.length(), this.bounds.left + this.horizontalPadding, getTextBaseline(), textPaint);
    }


}
