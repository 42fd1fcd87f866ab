/*
 * Applies the display mode picked in a dialog, either to the current channel or, when the checkbox
 * is ticked, as the default for every channel. It then tells the activity to apply the mode and
 * closes the dialog. Preferences are written through the activity's lazily created
 * DisplayModeStore.
 */
package app.ui.actions;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CheckBox;

import com.elrizo.tv.ui.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

import kotlin.Lazy;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import util.ChannelKeys;
import app.display.DisplayMode;
import app.display.DisplayModeStore;
import app.data.model.Channel;
import app.data.model.Playlist;

public final class DisplayModeClickListener implements DialogInterface.OnClickListener {

    public final List modes;
    public final CheckBox checkBox;
    public final MainActivity activity;
    public final Playlist playlist;
    public final Channel source;

    public DisplayModeClickListener(List modes, CheckBox checkBox, MainActivity mainActivity, Playlist playlist, Channel channel) {
        this.modes = modes;
        this.checkBox = checkBox;
        this.activity = mainActivity;
        this.playlist = playlist;
        this.source = channel;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        MainActivity mainActivity = this.activity;
        Lazy lazy = mainActivity.displayModeStore;
        // which is the chosen row, so modes must match the dialog's item order.
        DisplayMode mode = (DisplayMode) this.modes.get(which);

        if (this.checkBox.isChecked()) {
            // Apply to all channels: drop per-channel overrides and store a global default
            DisplayModeStore store = (DisplayModeStore) lazy.getValue();
            Intrinsics.checkNotNullParameter(mode, "mode");
            // Matching keys are gathered before editing so the map from getAll is only read. The
            // global key display_mode has no colon, so it is overwritten rather than removed.
            ArrayList keys = new ArrayList<>();
            for (String key : store.prefs.getAll().keySet()) {
                Intrinsics.checkNotNull(key);
                if (StringsKt.startsWith(key, "display_mode:", false)) {
                    keys.add(key);
                }
            }

            SharedPreferences.Editor edit = store.prefs.edit();
            for (Object key : keys) {
                edit.remove((String) key);
            }
            edit.putString("display_mode", mode.key);
            // apply writes in the background, and all the removals and the new default go out in
            // one commit.
            edit.apply();
        } else {
            DisplayModeStore store2 = (DisplayModeStore) lazy.getValue();
            store2.saveDisplayMode(this.playlist.playlistId, ChannelKeys.keyOf(this.source), mode);
        }
        mainActivity.applyAspectConfig(mode);
        dialogInterface.dismiss();
    }
}
