/*
 * Builds the add-playlist form by looking up each layout view by hand, then wires the four buttons
 * to PlaylistClickListener instances told apart by the codes 0 to 3. updateSourceType stores the
 * chosen PlaylistType in sourceType and switches the form between M3U and Xtream fields.
 * savePlaylist later reads sourceType, editingPlaylist and originalEpgUrl to build a Playlist,
 * disables the buttons through setSaving and launches the import on the lifecycle scope. In
 * debuggable builds, intent extras can prefill the form and save it at once. Otherwise, a first
 * creation launches a playlist load.
 */
package com.elrizo.tv.ui.playlist;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwnerKt;

import com.elrizo.tv.R;

import java.util.Objects;

import app.recycler.BaseActivity;

import kotlinx.coroutines.BuildersKt;

import com.elrizo.tv.databinding.AddPlaylistBinding;

import androidx.appcompat.app.AlertDialog;

import loading.PlaylistClickListener;
import app.playlist.PlaylistImporterKt;
import app.playlist.PlaylistLoaderKt;
import loading.UrlNormalizer;

import app.data.model.Playlist;
import app.data.model.PlaylistType;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * Form for adding a playlist from an M3U URL or an Xtream login.
 */
public final class AddPlaylistActivity extends BaseActivity {

    public AddPlaylistBinding binding;
    public AlertDialog progressDialog;

    /**
     * Starts as M3U and is changed only through updateSourceType; savePlaylist reads it to decide
     * whether credentials are saved and whether the stored EPG URL still applies.
     */
    public PlaylistType sourceType = PlaylistType.M3U;
    /**
     * Compared, after normalization, with the EPG field in savePlaylist to detect that the user
     * left it untouched.
     */
    public String originalEpgUrl = "";
    /**
     * When null, savePlaylist uses the typed EPG URL as it stands.
     */
    public Playlist editingPlaylist;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The root is later cast to ScrollView, so the layout's root element must be a ScrollView.
        View root = getLayoutInflater().inflate(R.layout.activity_add_playlist, null, false);

        // Look up every view of the layout; the first missing one is reported.
        AddPlaylistBinding inflated = null;
        // Holds the ID of the view looked up last, so after a break out of the block it names the
        // first view that was not found.
        int missingId;
        bind:
        {
            missingId = R.id.epg_input;
            EditText epgInput = root.findViewById(missingId);
            if (epgInput == null) break bind;
            missingId = R.id.name_input;
            EditText nameInput = root.findViewById(missingId);
            if (nameInput == null) break bind;
            missingId = R.id.password_input;
            EditText passwordInput = root.findViewById(missingId);
            if (passwordInput == null) break bind;
            missingId = R.id.progress;
            ProgressBar progress = root.findViewById(missingId);
            if (progress == null) break bind;
            missingId = R.id.action_button;
            Button actionButton = root.findViewById(missingId);
            if (actionButton == null) break bind;
            missingId = R.id.action_label;
            TextView actionLabel = root.findViewById(missingId);
            if (actionLabel == null) break bind;
            missingId = R.id.save_button;
            Button saveButton = root.findViewById(missingId);
            if (saveButton == null) break bind;
            missingId = R.id.status_text;
            TextView statusText = root.findViewById(missingId);
            if (statusText == null) break bind;
            missingId = R.id.m3u_button;
            Button m3uButton = root.findViewById(missingId);
            if (m3uButton == null) break bind;
            missingId = R.id.xtream_button;
            Button xtreamButton = root.findViewById(missingId);
            if (xtreamButton == null) break bind;
            missingId = R.id.url_input;
            EditText urlInput = root.findViewById(missingId);
            if (urlInput == null) break bind;
            missingId = R.id.username_input;
            EditText usernameInput = root.findViewById(missingId);
            if (usernameInput == null) break bind;

            inflated = new AddPlaylistBinding((ScrollView) root, epgInput, nameInput, passwordInput, progress,
                    actionButton, actionLabel, saveButton, statusText, m3uButton, xtreamButton, urlInput,
                    usernameInput);
        }
        if (inflated == null) {
            // getResourceName gives the full package:type/entry form, which makes the message name
            // the exact layout ID.
            String resourceName = root.getResources().getResourceName(missingId);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        binding = inflated;
        setContentView(root);

        // The shared listener class gets the activity and an action code: 0 for M3U, 1 for Xtream,
        // 2 for save and 3 for the action button.
        binding.m3uButton.setOnClickListener(new PlaylistClickListener(this, 0));
        binding.xtreamButton.setOnClickListener(new PlaylistClickListener(this, 1));
        binding.saveButton.setOnClickListener(new PlaylistClickListener(this, 2));
        binding.actionButton.setOnClickListener(new PlaylistClickListener(this, 3));

        // Applies the M3U state to the views, so selection, hint and field visibility match the
        // initial sourceType.
        updateSourceType(PlaylistType.M3U);

        binding.m3uButton.requestFocus();

        // Extras are read only when the app is built debuggable.
        var isDebug = ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        if (isDebug) {
            var name = getIntent().getStringExtra("name");
            if (name != null) binding.nameInput.setText(name);

            var url = getIntent().getStringExtra("url");
            if (url != null) {
                binding.urlInput.setText(url);
                // With autosave the form is saved straight away, with no user input.
                if (getIntent().getBooleanExtra("autosave", false)) {
                    savePlaylist();
                }
                // Returning here also skips the load launch, whether or not autosave was set.
                return;
            }
        }

        // A recreated activity gets a non-null state bundle, so the load is not launched a second
        // time.
        if (savedInstanceState == null) {
            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> PlaylistLoaderKt.loadPlaylist(this, continuation));
        }
    }

    @Override
    public final void onDestroy() {
        // A dialog still showing when the activity is destroyed would leak its window.
        if (progressDialog != null) progressDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Builds a Playlist from the form inputs and starts importing it.
     */
    public final void savePlaylist() {
        // An empty normalized URL stops the save before any other field is read.
        String url = UrlNormalizer.normalize(binding.urlInput.getText().toString());
        if (url.isEmpty()) {
            binding.statusText.setText(R.string.add_playlist_url_required);
            return;
        }

        // Trimming makes "  News " become "News", and a name of only spaces falls back to the
        // default name.
        String name = StringsKt.trim(binding.nameInput.getText().toString())
                .toString();

        if (name.isEmpty()) name = getString(R.string.add_playlist_default_name);

        // In M3U mode both credentials stay null even if the hidden fields still hold text.
        String username = null;
        String password = null;

        if (sourceType == PlaylistType.XTREAM) {
            username = StringsKt.trim(binding.usernameInput.getText().toString()).toString();
            // The password is not trimmed, so leading and trailing spaces are kept.
            password = binding.passwordInput.getText().toString();
        }

        String epgUrl = UrlNormalizer.normalize(binding.epgInput.getText().toString());

        // An unchanged EPG field keeps the stored EPG URL unless URL or type changed.
        Playlist source = editingPlaylist;
        // Example: when editing, if originalEpgUrl and the field are both the same URL and the
        // playlist URL and type are unchanged, the stored epgUrl is kept. If the URL or type
        // changed, it becomes null. A different typed URL is used as typed. An empty field always
        // gives null.
        if (!epgUrl.isEmpty()) {
            boolean hadEpgUrl = source != null
                    && UrlNormalizer.normalize(originalEpgUrl).equals(epgUrl);
            if (hadEpgUrl) {
                epgUrl = source.epgUrl;
                boolean sourceChanged = !Objects.equals(source.url, url) || source.type != sourceType;
                if (sourceChanged) epgUrl = null;
            }
        } else {
            epgUrl = null;
        }

        var playlist = new Playlist(0, name, sourceType, url, username, password, epgUrl, 0L);

        // The buttons are disabled before the import starts, so a second tap cannot launch a
        // second import.
        setSaving(true);
        binding.statusText.setText(R.string.add_playlist_loading_channels);

        // The coroutine runs in the activity's lifecycle scope, so it is cancelled when the
        // activity is destroyed.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> PlaylistImporterKt.importPlaylist(this, playlist, continuation));
    }

    /**
     * Only switches the views and the stored type. Text already typed into the username and
     * password fields is left in place.
     */
    public final void updateSourceType(PlaylistType type) {
        sourceType = type;

        boolean isXtream = type == PlaylistType.XTREAM;
        binding.m3uButton.setSelected(!isXtream);
        binding.xtreamButton.setSelected(isXtream);

        binding.urlInput.setHint(isXtream ? R.string.add_playlist_xtream_server_hint : R.string.add_playlist_m3u_url_hint);

        // GONE rather than INVISIBLE, so the hidden credential fields take no space in the form.
        binding.usernameInput.setVisibility(isXtream ? View.VISIBLE : View.GONE);
        binding.passwordInput.setVisibility(isXtream ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the progress bar and disables the save and action buttons while
     * saving, and reverses this afterwards.
     */
    public final void setSaving(boolean saving) {
        binding.progress.setVisibility(saving ? View.VISIBLE : View.GONE);
        binding.saveButton.setEnabled(!saving);
        binding.actionButton.setEnabled(!saving);
    }
}
