/*
 * Keeps the start of a fixed two-hour guide window and moves it so that a requested time stays
 * visible, within a lower bound.
 */
package app.guide.adapter;

import util.TimeUtil;

/**
 * Visible programme-guide time window: a 2-hour span that moves in half-hour steps.
 */
public final class TimeWindow {

    /** Left edge of the visible window (epoch ms). */
    public long windowStart;
    /** Length of the visible window in ms (constant 2 hours). */
    public final long windowLength = 2L * 60L * 60L * 1000L;
    public boolean enabled = true;
    public long initialTime;
    /** Time the window was created (epoch ms). */
    public long startTime = System.currentTimeMillis();

    public TimeWindow() {
        this.windowStart = TimeUtil.floorToHalfHour(startTime);
        this.initialTime = startTime;
    }

    /** Shift [windowStart] so [time] is visible, but not earlier than a week before [startTime]. */
    public void shiftWindow(long time) {
        final long halfHour = 30L * 60L * 1000L;
        if (time < windowStart) {
            windowStart = TimeUtil.floorToHalfHour(time);
        } else if (time >= windowStart + windowLength - halfHour) {
            windowStart = TimeUtil.floorToHalfHour(time) - halfHour;
        }
        // Applied after both branches, so this bound wins even when a time earlier than a week
        // back was requested.
        long max = TimeUtil.floorToHalfHour(startTime - 7L * 24L * 60L * 60L * 1000L);
        windowStart = Math.max(windowStart, max);
    }
}
