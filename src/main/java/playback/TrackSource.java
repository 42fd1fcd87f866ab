/*
 * Exposes PlaybackSettings state, readiness and position in microseconds, and accepts new
 * settings.
 */
package playback;

import media.PlaybackSettings;

public interface TrackSource {
    PlaybackSettings getState();
    boolean isReady();
    long getPositionUs();
    void applyState(PlaybackSettings cfg);
}
