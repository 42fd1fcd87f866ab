/*
 * Static helpers that sort numeric playback error codes, plus an optional HTTP status, into
 * PlaybackError categories and compute capped exponential retry delays. They also hold a fixed set
 * of scheme names and the inclusive code range that marks decoder errors. The helpers keep no
 * state, so callers can use them from any thread.
 */
package app.display;

import java.util.Set;

import kotlin.collections.SetsKt;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

public abstract class PlaybackErrors {
    public static final Set schemes;
    public static final IntRange errorCodeRange;

    static {
        Set protocols = SetsKt.setOf(new String[]{
                "http",
                "https",
                "rtsp",
                "udp",
                "file",
                "content",
                "asset",
                "data"
        });
        schemes = protocols;

        // An inclusive range from 4001 through 4006, checked in the default branch of
        // errorFromCode.
        IntRange range = new IntRange(4001, 4006);
        errorCodeRange = range;
    }

    /**
     * Doubles a one-second base per attempt, with the shift clamped to 0–20. Attempt 3 gives 8000
     * ms and a negative attempt gives 1000 ms. The result never exceeds maxDelayMs.
     */
    public static long backoffDelay(int attempt, long maxDelayMs) {
        return Math.min(1000L << RangesKt.coerceIn(attempt, 0, 20), maxDelayMs);
    }

    public static PlaybackError errorFromCode(int code, Integer num) {
        PlaybackError error;
        switch (code) {
            case 1002: return PlaybackError.BEHIND_LIVE;
            case 1003:
            case 2000:
            case 2001:
            case 2002: return PlaybackError.CONNECTION;
            case 2003:
            case 3003:
            case 3004: return PlaybackError.UNSUPPORTED;
            // The HTTP status refines this code. Null, 408, 429 and any status of 500 or more stay
            // SERVER. Other statuses from 400 to 499 become REFUSED, for example 404, and statuses
            // below 400 stay SERVER.
            case 2004:
                error = PlaybackError.SERVER;
                if (num == null) return error;
                if (num != 408 && num != 429 && num < 500) {
                    IntProgression clientErrors = new IntRange(400, 499);
                    int status = num;
                    if (400 <= status && status <= clientErrors.getLast()) {
                        error = PlaybackError.REFUSED;
                    }
                }
                return error;
            case 2005:
            case 2006:
            case 2007:
                return PlaybackError.OTHER;
            case 2008: return PlaybackError.CONNECTION;
            case 3001:
            case 3002: return PlaybackError.MALFORMED;
            default:
                IntProgression range = errorCodeRange;
                // Any other code outside the inclusive range, for example 9999, maps to OTHER.
                if (code <= range.getLast() && range.getFirst() <= code) return PlaybackError.DECODER;
                return PlaybackError.OTHER;
        }
    }
}
