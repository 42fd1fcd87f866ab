package app.display;

/**
 * Shared state for FrameRateListener. frameRate stays 0 until an estimate exists and is volatile
 * so other threads see the result.
 */
public final class FrameRateEstimate {
    
    public static final float[] REFRESH_RATES = {23.976f, 24.0f, 25.0f, 29.97f, 30.0f, 48.0f, 50.0f, 59.94f, 60.0f};
    public long lastTimestamp;
    public long minIntervalUs;
    public int frameCount;
    public volatile int frameRate;

    public FrameRateEstimate() {
    }
}
