/*
 * Draws a time axis for the TimeWindow set through setState: a label every half hour from the
 * window start, a 1 dp strip along the bottom, and a dot where the window's startTime falls.
 * Labels use the device's time format and are cached in labels, keyed by lastStart, so redraws
 * with the same window start reuse them.
 */
package com.elrizo.tv.ui.guide;

import androidx.core.content.ContextCompat;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import java.text.DateFormat;
import java.util.Date;

import app.guide.adapter.TimeWindow;

public final class TimeRulerView extends View {

    public TimeWindow state;
    public final float density;
    public final DateFormat timeFormat;
    public final TextPaint labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    public final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint backgroundPaint = new Paint();

    /**
     * Long.MIN_VALUE makes the first draw with a state build the labels, unless the window starts
     * at exactly that value.
     */
    public long lastStart = Long.MIN_VALUE;
    public String[] labels = new String[0];
    /**
     * Reused for every label so formatting does not allocate a Date each time.
     */
    public final Date scratchDate = new Date();

    public final TimeWindow getState() {
        return this.state;
    }

    public final void setState(TimeWindow timeWindow) {
        this.state = timeWindow;
        // Only a redraw is requested; labels are rebuilt in onDraw if the window start changed.
        invalidate();
    }

    public TimeRulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Intrinsics.checkNotNullParameter(context, "context");
        this.density = getResources().getDisplayMetrics().density;
        this.timeFormat = android.text.format.DateFormat.getTimeFormat(context);
        this.labelPaint.setColor(ContextCompat.getColor(context, 2131099761));
        this.labelPaint.setTextSize(getResources().getDimension(2131165325));
        this.markerPaint.setColor(ContextCompat.getColor(context, 2131099673));
        this.backgroundPaint.setColor(ContextCompat.getColor(context, 2131099712));
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        TimeWindow timeWindow = this.state;
        if (timeWindow == null) {
            return;
        }
        long duration = timeWindow.windowLength;
        float width = getWidth();
        float height = getHeight();
        float timeToPx = width / ((float) duration);
        // Shifts the baseline so the text's vertical centre sits on the view's middle: ascent -20
        // and descent 5 put the baseline 7.5 px below the middle.
        float baseline = (height / 2) - ((this.labelPaint.descent() + this.labelPaint.ascent()) / 2);
        // Labels are rebuilt only when the window start moves; one label per half hour.
        if (timeWindow.windowStart != this.lastStart) {
            this.lastStart = timeWindow.windowStart;
            // Ceiling division into half-hour slots: a 130-minute window (7,800,000 ms) gives
            // (7,800,000 + 1,799,999) / 1,800,000 = 5 labels, at 0, 30, 60, 90 and 120 minutes.
            int segments = (int) ((duration + 1799999L) / 1800000L);
            String[] next = new String[segments];
            for (int i = 0; i < segments; i++) {
                long t = timeWindow.windowStart + (i * 1800000L);
                this.scratchDate.setTime(t);
                String format = this.timeFormat.format(this.scratchDate);
                Intrinsics.checkNotNullExpressionValue(format, "format(...)");
                next[i] = format;
            }
            this.labels = next;
        }
        int count = this.labels.length;
        for (int index = 0; index < count; index++) {
            // Each label starts 4 dp right of its half-hour tick; with 1800 px for 3 hours, ticks
            // are 300 px apart.
            canvas.drawText(this.labels[index], (index * 1800000L * timeToPx) + (4 * this.density), baseline, this.labelPaint);
        }
        canvas.drawRect(0.0f, height - this.density, width, height, this.backgroundPaint);
        float nowX = (timeWindow.startTime - timeWindow.windowStart) * timeToPx;
        if (0.0f <= nowX && nowX <= width) {
            // The circle's centre sits its own radius above the bottom edge, so it rests on the
            // bottom strip; it is drawn only while startTime lies inside the window.
            canvas.drawCircle(nowX, height - (3 * this.density), 3 * this.density, this.markerPaint);
        }
    }
}
