package app.ui.actions;

import com.elrizo.tv.ui.main.MainActivity;

import channels.ChannelKeys;
import databinding.ActivityBinding;
import app.epg.ChannelResult;
import app.epg.InListCondition;
import app.epg.InPlaylistCondition;
import epg.NotFound;

/**
 * Reacts to one channel search result: scrolls to it, opens it under All, or reports it as not
 * found.
 */
public final class MainActivityCollector extends G2.i_2 implements M2.p_2 {

    public Object result;
    public final MainActivity activity;
    public final int index;
    public final boolean enabled;

    public MainActivityCollector(MainActivity mainActivity, int index, boolean enabled, E2.d_2 continuation) {
        super(2, continuation);
        this.activity = mainActivity;
        this.index = index;
        this.enabled = enabled;
    }

    @Override
    public final Object h(Object value, Object continuation) {
        ChannelResult channelResult = (ChannelResult) value;
        // A fresh collector is made for each value, with the value stored in result, so this
        // instance's fields stay unchanged.
        MainActivityCollector collector = (MainActivityCollector) k((E2.d_2) continuation, channelResult);
        A2.h_2 unit = A2.h_2.a;
        collector.n(unit);
        return unit;
    }

    @Override
    public final E2.d_2 k(E2.d_2 continuation, Object value) {
        int index = this.index;
        boolean enabled = this.enabled;
        MainActivityCollector mainActivityCollector =
                new MainActivityCollector(this.activity, index, enabled, continuation);
        mainActivityCollector.result = value;
        return mainActivityCollector;
    }

    @Override
    public final Object n(Object value) {
        com.bumptech.glide.c_2.G(value);
        ChannelResult channelResult = (ChannelResult) this.result;
        MainActivity mainActivity = this.activity;
        // Only the two found branches hide the progress view. A missing binding never returns
        // normally.
        if (channelResult instanceof InListCondition) {
            ActivityBinding binding = mainActivity.binding;
            if (binding != null) {
                binding.progressView.setVisibility(8);

                mainActivity.scrollToPosition(((InListCondition) channelResult).index);
            } else {
                N2.h_2.h("binding");
                throw null;
            }
        } else {
            if (channelResult instanceof InPlaylistCondition) {
                ActivityBinding binding2 = mainActivity.binding;
                if (binding2 != null) {
                    binding2.progressView.setVisibility(8);
                    // Selects All with a playback request keyed by the found channel.
                    PlaybackRequest playbackRequest = new PlaybackRequest(ChannelKeys.keyOf(((InPlaylistCondition) channelResult).channel));
                    MainActivity.selectCategory(mainActivity, AllCategory.ALL, playbackRequest, null, null, 28);
                } else {
                    N2.h_2.h("binding");
                    throw null;
                }
            } else if (N2.h_2.a(channelResult, NotFound.INSTANCE)) {
                // When nothing is found, the index is reported. If enabled is set, the list also
                // returns to its first position.
                MainActivity.showNotFound(mainActivity, this.index);
                if (this.enabled) {
                    mainActivity.scrollToPosition(0);
                }
            } else {
                // Any other result type is treated as impossible and throws.
                throw new A2.b_2();
            }
        }
        return A2.h_2.a;
    }
}
