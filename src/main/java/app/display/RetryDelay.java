package app.display;

/**
 * The error handler's decision to try the stream again after delayMs; equal when the delays match.
 */
public final class RetryDelay {
    public final long delayMs;

    public RetryDelay(long delayMs) {
        this.delayMs = delayMs;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof RetryDelay)) return false;
        return this.delayMs == ((RetryDelay) other).delayMs;
    }

    @Override
    public final int hashCode() {
        return Long.hashCode(this.delayMs);
    }

    @Override
    public final String toString() {
        return "Retry(delayMs=" + this.delayMs + ")";
    }
}
