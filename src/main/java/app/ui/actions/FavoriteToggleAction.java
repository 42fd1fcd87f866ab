/*
 * Wraps a favorite change for one channel as a no-argument callback: invoke hands the stored
 * channel and the inverse of isFavorite to MainActivity.setFavorite and returns Unit.
 */
package app.ui.actions;

import com.elrizo.tv.ui.main.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import app.data.model.Channel;

public final class FavoriteToggleAction implements Function0 {
    public final MainActivity activity;
    public final Channel channel;
    public final boolean isFavorite;

    public FavoriteToggleAction(MainActivity mainActivity, Channel channel, boolean isFavorite) {
        this.activity = mainActivity;
        this.channel = channel;
        this.isFavorite = isFavorite;
    }

    @Override
    public final Object invoke() {
        MainActivity mainActivity = this.activity;
        final Channel channel = this.channel;
        // Passes the opposite of the stored flag, so a channel built with true is passed false.
        boolean favorite = !this.isFavorite;
        // The fields are final, so every invoke passes the same value, and calling the action
        // twice does not flip the favorite back.
        mainActivity.setFavorite(channel, favorite);
        return Unit.INSTANCE;
    }
}
