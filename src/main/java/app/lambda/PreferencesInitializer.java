package app.lambda;

import android.content.Context;

import app.epg.PlaylistStore;

import kotlin.jvm.functions.Function0;

/**
 * One function object whose result is chosen by kind: 1 the SharedPreferences file that holds
 * each playlist's recently watched channel keys for a PlaylistStore.
 */
public final class PreferencesInitializer implements Function0 {

    public final PlaylistStore store;
    public final int kind;

    public PreferencesInitializer(PlaylistStore store, int kind) {
        this.store = store;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 1:
                return this.store.context.getSharedPreferences("playlist_history", Context.MODE_PRIVATE);
            default:
                throw new IllegalArgumentException("Unknown kind " + this.kind);
        }
    }
}
