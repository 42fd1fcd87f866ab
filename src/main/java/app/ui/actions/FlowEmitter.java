package app.ui.actions;

import com.elrizo.tv.ui.main.MainActivity;

import java.util.List;

import app.display.ChannelPlayer;

/**
 * Flow collector. Kind 0 applies loaded channel lists; kind 1 checks access on each emitted int.
 */
public final class FlowEmitter implements W2.b_2 {

    public final int kind;
    public final Object activity;

    public FlowEmitter(Object target, int kind) {
        this.kind = kind;
        this.activity = target;
    }

    @Override
    public final Object i(Object value, E2.d_2 continuation) {
        int kind = this.kind;
        Object unit = A2.h_2.a;
        Object target = this.activity;
        switch (kind) {
            case 0:
                {
                    List list = (List) value;
                    Object outcome = MainActivity.applyLoadedChannels((MainActivity) target, list, continuation);
                    // Suspension is passed up unchanged so the caller waits; any other outcome
                    // becomes unit.
                    return outcome == F2.a_2.COROUTINE_SUSPENDED ? outcome : unit;
                }
            case 1:
                {
                    ((Number) value).intValue();
                    MainActivity mainActivity = (MainActivity) target;
                    // Stop playback once access is no longer granted
                    if (!mainActivity.getApp().hasAccess()) {
                        ChannelPlayer channelPlayer = mainActivity.playback;
                        if (channelPlayer != null) {
                            // Pending work is cancelled and the resume position dropped before
                            // release, and then openPremiumOnTrialEnd runs.
                            channelPlayer.cancelPending();
                            channelPlayer.resumePositionMs = null;
                            channelPlayer.releasePlayer();
                            mainActivity.openPremiumOnTrialEnd();
                        } else {
                            N2.h_2.h("playback");
                            throw null;
                        }
                    }
                    return unit;
                }
            default:
                ((N2.m_2) target).i = value;
                throw new X2.a_2(this);
        }
    }
}
