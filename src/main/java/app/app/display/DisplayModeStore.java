package app.display;

import android.content.SharedPreferences;

public final class DisplayModeStore {
    
    public final SharedPreferences prefs;

    public DisplayModeStore(SharedPreferences sharedPreferences) {
        this.prefs = sharedPreferences;
    }

    public final void saveDisplayMode(long channelId, String channelKey, UpdateEventType mode) {
        N2.h_2.e(channelKey, "channelKey");
        N2.h_2.e(mode, "mode");
        // For example, channel 7 with key "abc" is stored under "display_mode:7:abc".
        String key = "display_mode:" + channelId + ":" + channelKey;
        SharedPreferences sharedPreferences = this.prefs;
        SharedPreferences.Editor edit = sharedPreferences.edit();
        String defaultModeName = sharedPreferences.getString("display_mode", null);
        UpdateEventType.Companion.getClass();
        // An unset or unrecognised default name falls back to NORMAL.
        UpdateEventType updateEventType = j1.c_2.B(defaultModeName);
        if (updateEventType == null) {
            updateEventType = UpdateEventType.NORMAL;
        }
        // Only channel modes that differ from the default mode are stored.
        if (mode == updateEventType) {
            edit.remove(key);
        } else {
            edit.putString(key, mode.value);
        }
        // apply updates the in-memory preferences at once and writes to disk in the background.
        edit.apply();
    }
}
