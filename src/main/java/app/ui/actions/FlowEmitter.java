/*
 * Flow collector whose kind decides what happens to each value: 0 hands a channel list to the
 * activity, and 1 rechecks access on every emission and, once access is lost, stops the player and
 * opens the premium screen. Any other kind keeps the first value and stops the flow. target is
 * cast to MainActivity or to a Ref.ObjectRef to match kind.
 */
package app.ui.actions;

import com.elrizo.tv.ui.main.MainActivity;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.internal.AbortFlowException;

import java.util.List;

import app.display.ChannelPlayer;

public final class FlowEmitter implements FlowCollector {

    public final int kind;
    public final Object activity;

    public FlowEmitter(Object target, int kind) {
        this.kind = kind;
        this.activity = target;
    }

    @Override
    public final Object emit(Object value, Continuation continuation) {
        int kind = this.kind;
        Object unit = Unit.INSTANCE;
        Object target = this.activity;
        switch (kind) {
            case 0:
                {
                    List list = (List) value;
                    Object outcome = MainActivity.applyLoadedChannels((MainActivity) target, list, continuation);
                    // When applyLoadedChannels suspends, its marker is passed up so the flow
                    // waits; otherwise Unit is returned.
                    return outcome == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? outcome : unit;
                }
            case 1:
                {
                    ((Number) value).intValue();
                    MainActivity mainActivity = (MainActivity) target;
                    // Stop playback once access is no longer granted
                    if (!mainActivity.getApp().hasValidAccess()) {
                        ChannelPlayer channelPlayer = mainActivity.playback;
                        if (channelPlayer != null) {
                            channelPlayer.cancelPending();
                            channelPlayer.resumePositionMs = null;
                            channelPlayer.releasePlayer();
                            mainActivity.openPremiumOnTrialEnd();
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("playback");
                            throw null;
                        }
                    }
                    return unit;
                }
            default:
                ((Ref.ObjectRef) target).element = value;
                // Storing the value in the shared ref before throwing is how it leaves the
                // collector, and the abort ends collection after the first element.
                throw new AbortFlowException(this);
        }
    }
}
