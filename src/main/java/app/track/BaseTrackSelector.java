/*
 * Holds the player and listener references; subclasses define release().
 */
package app.track;

import playback.H_2;

public abstract class BaseTrackSelector {
    public H_2 player;
    public v0.d_2 listener;

    public BaseTrackSelector() {
    }

    public abstract void release();
}
