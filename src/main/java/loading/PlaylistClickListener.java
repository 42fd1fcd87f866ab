package loading;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.elrizo.tv.R;
import com.elrizo.tv.ui.playlist.AddPlaylistActivity;

import app.data.model.Playlist;
import app.data.model.PlaylistType;
import app.ui.actions.ClickHandler;

/**
 * The buttons of the playlist form. Kind 0 picks M3U, 1 picks Xtream, 2 saves, and any other kind
 * deletes the playlist being edited once the user confirms.
 */
public final class PlaylistClickListener implements View.OnClickListener {

    public final AddPlaylistActivity activity;
    public final int kind;

    public PlaylistClickListener(AddPlaylistActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        AddPlaylistActivity activity = this.activity;
        switch (kind) {
            case 0:
                activity.updateSourceType(PlaylistType.M3U);
                return;
            case 1:
                activity.updateSourceType(PlaylistType.XTREAM);
                return;
            case 2:
                activity.savePlaylist();
                return;
            default:
                // Only a stored playlist can be deleted; a new form has nothing to remove.
                Playlist playlist = activity.editingPlaylist;
                if (playlist == null) return;
                new AlertDialog.Builder(activity)
                        .setMessage(R.string.add_playlist_delete_confirm)
                        .setPositiveButton(R.string.add_playlist_delete, new ClickHandler(activity, playlist))
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
        }
    }
}
