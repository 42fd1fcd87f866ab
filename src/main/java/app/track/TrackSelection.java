/*
 * Contract for choosing among the tracks of one V_2 group: callers query the selected index and
 * format, map indices to the group, update the choice from position, buffer and queue, and switch
 * it on and off with enable and disable. TrackSelectorResult holds one entry per renderer.
 */
package app.track;

import V.V_2;

import java.util.List;

public interface TrackSelection {
    boolean blacklist(int index, long durationMs);

    int evaluateQueueSize(long positionUs, List queue);

    void updateSelectedTrack(long positionUs, long bufferedUs, long availableUs, List queue, s0.m_2[] iterators);

    void disable();

    void enable();

    Object getPlaybackInfo();

    int getSelectedIndex();

    V.o_2 getSelectedFormat();

    int getSelectionType();

    V_2 getTrackGroup();

    int indexOf(int index);

    boolean isBlacklisted(int index, long nowMs);

    boolean shouldCancelChunkLoad(long positionUs, s0.e_2 chunk, List queue);

    void setDetectionEnabled(boolean enabled);

    void setPlaybackSpeed(float speed);

    int getIndexInTrackGroup(int index);

    int getSelectionReason();
    
    int indexOfFormat(V.o_2 format);
    
    int length();
    
    void onDiscontinuity();
    
    void reset();
    
    V.o_2 getFormat(int index);
}
