/*
 * Groups the add-playlist screen's views into one object of final fields. It does no lookup or
 * inflation itself, and getRoot returns the ScrollView passed in as root.
 */
package com.elrizo.tv.databinding;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

/** View binding of layout activity_add_playlist; AddPlaylistActivity looks up the views. */
public final class AddPlaylistBinding {
    public final ScrollView root;
    public final EditText epgInput;
    public final EditText nameInput;
    public final EditText passwordInput;
    public final ProgressBar progress;
    public final Button actionButton;
    public final TextView actionLabel;
    public final Button saveButton;
    public final TextView statusText;
    public final Button m3uButton;
    public final Button xtreamButton;
    public final EditText urlInput;
    public final EditText usernameInput;

    /**
     * Arguments are positional and many share a type: five EditTexts, four Buttons and two
     * TextViews. Swapping two of the same type, such as urlInput and usernameInput, still compiles
     * but binds each field to the wrong view. The parameter order here matches the field
     * declarations.
     */
    public AddPlaylistBinding(ScrollView root, EditText epgInput, EditText nameInput, EditText passwordInput,
            ProgressBar progress, Button actionButton, TextView actionLabel, Button saveButton, TextView statusText,
            Button m3uButton, Button xtreamButton, EditText urlInput, EditText usernameInput) {
        this.root = root;
        this.epgInput = epgInput;
        this.nameInput = nameInput;
        this.passwordInput = passwordInput;
        this.progress = progress;
        this.actionButton = actionButton;
        this.actionLabel = actionLabel;
        this.saveButton = saveButton;
        this.statusText = statusText;
        this.m3uButton = m3uButton;
        this.xtreamButton = xtreamButton;
        this.urlInput = urlInput;
        this.usernameInput = usernameInput;
    }

    public ScrollView getRoot() {
        return root;
    }
}
