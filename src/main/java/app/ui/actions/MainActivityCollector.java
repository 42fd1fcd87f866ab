/*
 * Suspend function that reacts to a channel lookup result for a typed number. A hit in the shown
 * list scrolls to it, a hit elsewhere in the playlist switches to All and asks to play that
 * channel, and a miss reports the number. invoke builds a fresh copy through create that holds the
 * result, then runs its body once; the body never suspends.
 */
package app.ui.actions;

import android.view.View;

import com.elrizo.tv.ui.main.MainActivity;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.NoWhenBranchMatchedException;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import util.ChannelKeys;
import com.elrizo.tv.databinding.ActivityBinding;
import app.epg.ChannelResult;
import app.epg.InList;
import app.epg.InPlaylist;
import app.epg.NotFound;

public final class MainActivityCollector extends SuspendLambda implements Function2<Object, Object, Object> {

    /**
     * Lookup result, set by create and read by invokeSuspend.
     */
    public Object result;
    public final MainActivity activity;
    public final int number;
    public final boolean scrollToFirst;

    public MainActivityCollector(MainActivity mainActivity, int number, boolean scrollToFirst, Continuation continuation) {
        super(2, continuation);
        this.activity = mainActivity;
        this.number = number;
        this.scrollToFirst = scrollToFirst;
    }

    @Override
    public final Object invoke(Object value, Object continuation) {
        ChannelResult channelResult = (ChannelResult) value;
        // A new instance per call keeps each result separate, so one lambda can serve many
        // emissions.
        MainActivityCollector collector = (MainActivityCollector) create(channelResult, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        collector.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        int number = this.number;
        boolean scrollToFirst = this.scrollToFirst;
        MainActivityCollector mainActivityCollector =
                new MainActivityCollector(this.activity, number, scrollToFirst, continuation);
        mainActivityCollector.result = value;
        return mainActivityCollector;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        // Rethrows if the resume value carries a failure.
        ResultKt.throwOnFailure(value);
        ChannelResult channelResult = (ChannelResult) this.result;
        MainActivity mainActivity = this.activity;
        if (channelResult instanceof InList) {
            // binding is a late-initialized field, and reading it while unset throws
            // UninitializedPropertyAccessException.
            ActivityBinding binding = mainActivity.binding;
            if (binding != null) {
                binding.progressView.setVisibility(View.GONE);

                // index is the channel's place in the shown list.
                mainActivity.scrollToPosition(((InList) channelResult).index);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
        } else {
            if (channelResult instanceof InPlaylist) {
                ActivityBinding binding2 = mainActivity.binding;
                if (binding2 != null) {
                    binding2.progressView.setVisibility(View.GONE);
                    // The request names the channel by its ChannelKeys key and is passed along
                    // with the selection of All.
                    PlaybackRequest playbackRequest = new PlaybackRequest(ChannelKeys.keyOf(((InPlaylist) channelResult).channel));
                    mainActivity.selectCategory(AllCategory.ALL, playbackRequest);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
            } else if (Intrinsics.areEqual(channelResult, NotFound.INSTANCE)) {
                // When nothing is found, the number is reported. If scrollToFirst is set, the list also
                // returns to its first position.
                mainActivity.showNotFound(this.number);
                if (this.scrollToFirst) {
                    mainActivity.scrollToPosition(0);
                }
            } else {
                // Any other ChannelResult subtype is rejected.
                throw new NoWhenBranchMatchedException();
            }
        }
        return Unit.INSTANCE;
    }
}
