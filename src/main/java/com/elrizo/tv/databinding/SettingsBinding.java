/*
 * inflate inflates layout activity_settings with no parent and casts its root to FrameLayout. The
 * private constructor then resolves each child view once by id into final fields, which callers
 * read directly, and getRoot returns the root to attach.
 */
package com.elrizo.tv.databinding;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elrizo.tv.R;

/** View binding of layout activity_settings. */
public final class SettingsBinding {
    public final FrameLayout root;
    public final LinearLayout categoryColumn;
    public final TextView versionText;
    public final TextView tileSubscriptionExpiry;
    public final TextView tileLicenseDaysRemaining;
    public final Button tileCheckUpdate;
    public final TextView statusText;
    public final TextView notesText;
    /**
     * This infoPanel is a Button, while ActivityBinding's infoPanel is a LinearLayout. Each
     * binding's field type follows its own layout, so the view with id infoPanel in
     * activity_settings must be a Button, or the lookup throws ClassCastException.
     */
    public final Button infoPanel;
    public final TextView playlistInfo;
    public final LinearLayout pendingRow;
    public final TextView pendingExpiry;
    public final Button tileEpg;
    public final Button tileSources;
    public final Button tilePlayback;
    public final Button tileAppearance;
    public final Button tileRefresh;
    public final Button tileLicense;
    public final Button tileTroubleshooting;
    public final Button tileAbout;
    public final ScrollView infoScroll;
    public final TextView infoBody;

    /**
     * An id missing from activity_settings leaves its field null instead of failing here. The
     * NullPointerException then appears wherever that field is first used.
     */
    private SettingsBinding(FrameLayout root) {
        this.root = root;
        this.categoryColumn = root.findViewById(R.id.categoryColumn);
        this.versionText = root.findViewById(R.id.versionText);
        this.tileSubscriptionExpiry = root.findViewById(R.id.tileSubscriptionExpiry);
        this.tileLicenseDaysRemaining = root.findViewById(R.id.tileLicenseDaysRemaining);
        this.tileCheckUpdate = root.findViewById(R.id.tileCheckUpdate);
        this.statusText = root.findViewById(R.id.statusText);
        this.notesText = root.findViewById(R.id.notesText);
        this.infoPanel = root.findViewById(R.id.infoPanel);
        this.playlistInfo = root.findViewById(R.id.playlistInfo);
        this.pendingRow = root.findViewById(R.id.pendingRow);
        this.pendingExpiry = root.findViewById(R.id.pendingExpiry);
        this.tileEpg = root.findViewById(R.id.tileEpg);
        this.tileSources = root.findViewById(R.id.tileSources);
        this.tilePlayback = root.findViewById(R.id.tilePlayback);
        this.tileAppearance = root.findViewById(R.id.tileAppearance);
        this.tileRefresh = root.findViewById(R.id.tileRefresh);
        this.tileLicense = root.findViewById(R.id.tileLicense);
        this.tileTroubleshooting = root.findViewById(R.id.tileTroubleshooting);
        this.tileAbout = root.findViewById(R.id.tileAbout);
        this.infoScroll = root.findViewById(R.id.infoScroll);
        this.infoBody = root.findViewById(R.id.infoBody);
    }

    public FrameLayout getRoot() {
        return root;
    }

    /**
     * The cast requires a FrameLayout root. With a null parent, the root's layout_ attributes are
     * not applied until it is added to a container.
     */
    public static SettingsBinding inflate(LayoutInflater inflater) {
        return new SettingsBinding((FrameLayout) inflater.inflate(R.layout.activity_settings, null, false));
    }
}
