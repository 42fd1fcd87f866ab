/*
 * Measures video frame rate from successive presentation timestamps passed to the player's frame
 * metadata callback and publishes the result into a shared FrameRateEstimate. Each call updates
 * lastTimestamp, minIntervalUs and frameCount, and after 30 accepted intervals the shortest
 * interval is turned into a rate and snapped to a nearby standard rate.
 */
package app.display;

import android.media.MediaFormat;

import androidx.media3.common.Format;
import androidx.media3.exoplayer.video.VideoFrameMetadataListener;

import kotlin.jvm.internal.Intrinsics;
import kotlin.math.MathKt;

/**
 * Estimates frame rate from presentation timestamps and stops measuring once frameRate turns
 * positive.
 */
public final class FrameRateListener implements VideoFrameMetadataListener {
    
    public final FrameRateEstimate estimate;

    public FrameRateListener(FrameRateEstimate estimate) {
        this.estimate = estimate;
    }

    @Override
    public final void onVideoFrameAboutToBeRendered(long presentationTimeUs, long releaseTimeNs, Format format, MediaFormat mediaFormat) {
        long interval;
        int rate;
        FrameRateEstimate estimate = this.estimate;
        Intrinsics.checkNotNullParameter(format, "<unused var>");
        if (estimate.frameRate <= 0) {
            // Gaps of zero or less, or above 200000 µs (200 ms), are ignored, but lastTimestamp
            // has already advanced, so the next gap is measured from this frame.
            interval = estimate.lastTimestamp;
            estimate.lastTimestamp = presentationTimeUs;
            if (interval < 0 || (interval = presentationTimeUs - interval) <= 0 || interval > 200000) {
                return;
            }
            if (interval < estimate.minIntervalUs) {
                estimate.minIntervalUs = interval;
            }
            int frames = estimate.frameCount + 1;
            estimate.frameCount = frames;
            if (frames < 30) {
                return;
            }
            // The shortest interval is used because late or dropped frames only lengthen gaps and
            // so cannot lower the estimate; 41708 µs gives about 23.976 fps.
            float measuredRate = 1000000.0f / ((float) estimate.minIntervalUs);
            // Below 5 fps frameRate stays 0, so the next accepted frame estimates again.
            if (measuredRate < 5) {
                rate = 0;
                estimate.frameRate = rate;
                return;
            }
            // Linear scan over all nine rates; the strict comparison keeps the earlier rate on a
            // tie.
            float nearestRate = FrameRateEstimate.REFRESH_RATES[0];
            float minDiff = Math.abs(nearestRate - measuredRate);
            int index = 1;
            while (true) {
                float candidateRate = FrameRateEstimate.REFRESH_RATES[index];
                float candidateDiff = Math.abs(candidateRate - measuredRate);
                if (Float.compare(minDiff, candidateDiff) > 0) {
                    nearestRate = candidateRate;
                    minDiff = candidateDiff;
                }
                if (index == 8) {
                    break;
                }
                index++;
            }
            // Snap to the nearest standard rate when the measured rate is within 5% of it.
            float nearestDiff = Math.abs(nearestRate - measuredRate);
            // Example: 30.3 fps is nearest 30.0 and within 1.5, giving 30; 40 fps is nearest 48
            // but 8 away, beyond 2.4, so it stays 40. Rounding also turns 23.976 into 24 and 59.94
            // into 60.
            if (nearestDiff <= nearestRate * 0.05f) {
                rate = MathKt.roundToInt(nearestRate);
            } else {
                rate = MathKt.roundToInt(measuredRate);
            }
            estimate.frameRate = rate;
            return;
        }
    }
}
