package app.ui.actions;

import com.elrizo.tv.ui.main.MainActivity;

import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import app.data.model.Channel;

public final class FavoriteToggleAction implements Function0 {
    public final MainActivity activity;
    public final Channel channel;
    public final boolean enabled;

    public FavoriteToggleAction(MainActivity mainActivity, Channel channel, boolean z) {
        this.activity = mainActivity;
        this.channel = channel;
        this.enabled = z;
    }

    @Override
    public final Object invoke() {
        MainActivity mainActivity = this.activity;
        final Channel channel = this.channel;
        // Passes the opposite of the stored flag, so a channel built with true is passed false.
        boolean z = !this.enabled;
        Set keyCodes = MainActivity.DPAD_KEY_CODES;
        mainActivity.setFavorite(channel, z);
        return Unit.INSTANCE;
    }
}
