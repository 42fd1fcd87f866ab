/*
 * Categories that playback errors are sorted into.
 */
package app.display;

public enum PlaybackError {
    CONNECTION,
    SERVER,
    REFUSED,
    MALFORMED,
    UNSUPPORTED,
    BEHIND_LIVE,
    DECODER,
    OTHER
}
