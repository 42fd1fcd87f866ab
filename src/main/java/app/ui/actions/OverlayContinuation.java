/*
 * Saved state for a suspended MainActivity.loadChannels call: its fields hold values across the
 * suspension, and n resumes the call.
 */
package app.ui.actions;

import com.elrizo.tv.ui.main.MainActivity;

import app.epg.PlaylistRepository;

public final class OverlayContinuation extends G2.c_2 {

    public final MainActivity owner;
    public PlaylistRepository state;
    public MainActivity activity;
    public Category menu;
    public long time;
    public Object result;
    public int label;

    public OverlayContinuation(MainActivity mainActivity, G2.c_2 continuation) {
        super(continuation);
        this.owner = mainActivity;
    }

    @Override
    public final Object n(Object value) {
        this.result = value;
        // Setting the top bit of label marks the next loadChannels call as a resumption of this
        // one.
        this.label |= Integer.MIN_VALUE;
        return MainActivity.loadChannels(this.owner, null, this);
    }
}
