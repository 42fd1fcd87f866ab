/*
 * Saves a channel's display mode in SharedPreferences under a key built from the channel id and
 * channel key, resolving the global default from the "display_mode" preference so the channel
 * entry can be cleared rather than written when it adds nothing.
 */
package app.display;

import android.content.SharedPreferences;

import kotlin.jvm.internal.Intrinsics;

public final class DisplayModeStore {
    
    public final SharedPreferences prefs;

    public DisplayModeStore(SharedPreferences sharedPreferences) {
        this.prefs = sharedPreferences;
    }

    public final void saveDisplayMode(long channelId, String channelKey, DisplayMode mode) {
        Intrinsics.checkNotNullParameter(channelKey, "channelKey");
        Intrinsics.checkNotNullParameter(mode, "mode");
        // Channel 7 with key "news" maps to "display_mode:7:news".
        String key = "display_mode:" + channelId + ":" + channelKey;
        SharedPreferences sharedPreferences = this.prefs;
        SharedPreferences.Editor edit = sharedPreferences.edit();
        String defaultModeName = sharedPreferences.getString("display_mode", null);
        DisplayMode.helper.getClass();
        DisplayMode defaultMode = DisplayMode.helper.findByName(defaultModeName);
        // A missing or unrecognised global name falls back to NORMAL.
        if (defaultMode == null) {
            defaultMode = DisplayMode.NORMAL;
        }
        // Only channel modes that differ from the default mode are stored.
        if (mode == defaultMode) {
            edit.remove(key);
        } else {
            edit.putString(key, mode.key);
        }
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so readers see the removal or put immediately.
        edit.apply();
    }
}
