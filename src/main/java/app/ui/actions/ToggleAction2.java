package app.ui.actions;

import com.elrizo.tv.ui.main.MainActivity;

import java.util.Set;

import A2.Unit;
import app.data.model.Channel;

public final class ToggleAction2 implements M2.a_2 {
    public final MainActivity activity;
    public final Channel channel;
    public final boolean enabled;

    public ToggleAction2(MainActivity mainActivity, Channel channel, boolean z) {
        this.activity = mainActivity;
        this.channel = channel;
        this.enabled = z;
    }

    @Override
    public final Object b() {
        MainActivity mainActivity = this.activity;
        final Channel channel = this.channel;
        // Passes the opposite of the stored flag, so a channel built with true is passed false.
        boolean z = !this.enabled;
        Set set = MainActivity.R0;
        mainActivity.m0(channel, z);
        return Unit.INSTANCE;
    }
}
