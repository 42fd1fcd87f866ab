/*
 * Track selection whose updateSelectedTrack ignores position, buffer and queue, so nothing here
 * moves the selection; selection type and reason are both 0 and playback info is null.
 */
package app.track;

import V.V_2;

import java.util.List;

public final class FixedTrackSelection extends BaseTrackSelection {

    public FixedTrackSelection(V_2 trackGroup, int[] tracks) {
        super(trackGroup, tracks);
    }

    @Override
    public final void updateSelectedTrack(long positionUs, long bufferedUs, long availableUs, List queue, s0.m_2[] iterators) {
    }

    @Override
    public final int getSelectionType() {
        return 0;
    }

    @Override
    public final int getSelectionReason() {
        return 0;
    }

    @Override
    public final Object getPlaybackInfo() {
        return null;
    }
}
