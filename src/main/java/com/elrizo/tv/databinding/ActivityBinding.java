/*
 * Builds the main screen's view tree and keeps typed references to its views. inflate inflates
 * layout activity_main with no parent and without attaching, casts the root to FrameLayout and
 * hands it to the private constructor. The constructor resolves each child once by id with
 * findViewById and stores it in a final field. Callers then read these fields directly instead of
 * searching the tree again, and getRoot gives the view to attach, for example through
 * setContentView.
 */
package com.elrizo.tv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrizo.tv.R;
import com.elrizo.tv.ui.player.TvPlayerView;

/** View binding of layout activity_main. */
public final class ActivityBinding {
    /**
     * The inflated top view; the constructor finds every other field beneath it.
     */
    public final FrameLayout root;
    public final View splash;
    public final TextView clockText;
    /** The category list. */
    public final RecyclerView categoryList;
    /** The channel list. */
    public final RecyclerView channelRecycler;
    public final FrameLayout overlay;
    public final LinearLayout infoPanel;
    public final TextView categoryTitle;
    public final TextView channelNumber;
    public final TextView channelName;
    public final TextView programTitle;
    public final TextView programTime;
    public final TextView numberEntry;
    public final ProgressBar progressView;
    public final LinearLayout emptyView;
    public final TextView emptyText;
    public final Button addPlaylistButton;
    public final TvPlayerView playerView;
    public final FrameLayout playerMessage;
    public final TextView playerStatusText;
    public final View updateBanner;
    public final FrameLayout menuPanel;
    public final ScrollView menuScroll;
    public final LinearLayout menuItems;
    public final FrameLayout guideOverlay;
    /**
     * Holds the ViewStub itself. When the stub is inflated it is removed from the hierarchy, so
     * this field keeps pointing at the removed stub rather than at the inflated view.
     */
    public final ViewStub groupListStub;
    public final LinearLayout channelsPane;
    public final LinearLayout channelsHeader;
    public final TextView guideCategoryTitle;
    public final RecyclerView guideChannelList;
    public final TextView guideEmptyView;
    public final View channelsDivider;
    public final LinearLayout scheduleHeader;
    public final TextView headerText;
    /**
     * The same ViewStub rule as groupListStub applies. Inflate it through this reference only
     * once: a second inflate on the same stub throws, because the stub no longer has a parent.
     */
    public final ViewStub dayListStub;
    public final RecyclerView scheduleList;
    public final TextView detailsTitle;
    public final TextView detailsTime;
    public final TextView detailsDescription;
    public final View hintView;
    public final View btnFavorite;
    public final View btnSearch;
    public final View btnHistory;
    public final View btnMenu;
    public final LinearLayout controls;
    public final TextView controlsTitle;
    public final SeekBar seekBar;
    public final Button rewindButton;
    public final Button playPauseButton;
    public final Button forwardButton;
    public final TextView positionText;
    public final TextView sleepTimerText;

    /**
     * The constructor is private, so instances come only from inflate. findViewById is generic, so
     * each assignment compiles without a cast. If the view with that id has another type, a
     * ClassCastException is thrown at the assignment, and an id missing from the tree leaves the
     * field null.
     */
    private ActivityBinding(FrameLayout root) {
        this.root = root;
        this.splash = root.findViewById(R.id.splash);
        this.clockText = root.findViewById(R.id.clockText);
        this.categoryList = root.findViewById(R.id.categoryList);
        // The field name and the id differ: channelRecycler is resolved from R.id.channelList.
        this.channelRecycler = root.findViewById(R.id.channelList);
        this.overlay = root.findViewById(R.id.overlay);
        this.infoPanel = root.findViewById(R.id.infoPanel);
        this.categoryTitle = root.findViewById(R.id.categoryTitle);
        this.channelNumber = root.findViewById(R.id.channelNumber);
        this.channelName = root.findViewById(R.id.channelName);
        this.programTitle = root.findViewById(R.id.programTitle);
        this.programTime = root.findViewById(R.id.programTime);
        this.numberEntry = root.findViewById(R.id.numberEntry);
        this.progressView = root.findViewById(R.id.progressView);
        this.emptyView = root.findViewById(R.id.emptyView);
        this.emptyText = root.findViewById(R.id.emptyText);
        this.addPlaylistButton = root.findViewById(R.id.addPlaylistButton);
        this.playerView = root.findViewById(R.id.playerView);
        this.playerMessage = root.findViewById(R.id.playerMessage);
        this.playerStatusText = root.findViewById(R.id.playerStatusText);
        this.updateBanner = root.findViewById(R.id.updateBanner);
        this.menuPanel = root.findViewById(R.id.menuPanel);
        this.menuScroll = root.findViewById(R.id.menuScroll);
        this.menuItems = root.findViewById(R.id.menuItems);
        this.guideOverlay = root.findViewById(R.id.guideOverlay);
        // Both stubs are looked up right after inflation, before anything has inflated them, so
        // they are still in the tree here.
        this.groupListStub = root.findViewById(R.id.groupListStub);
        this.channelsPane = root.findViewById(R.id.channelsPane);
        this.channelsHeader = root.findViewById(R.id.channelsHeader);
        this.guideCategoryTitle = root.findViewById(R.id.guideCategoryTitle);
        this.guideChannelList = root.findViewById(R.id.guideChannelList);
        this.guideEmptyView = root.findViewById(R.id.guideEmptyView);
        this.channelsDivider = root.findViewById(R.id.channelsDivider);
        this.scheduleHeader = root.findViewById(R.id.scheduleHeader);
        this.headerText = root.findViewById(R.id.headerText);
        this.dayListStub = root.findViewById(R.id.dayListStub);
        this.scheduleList = root.findViewById(R.id.scheduleList);
        this.detailsTitle = root.findViewById(R.id.detailsTitle);
        this.detailsTime = root.findViewById(R.id.detailsTime);
        this.detailsDescription = root.findViewById(R.id.detailsDescription);
        this.hintView = root.findViewById(R.id.hintView);
        this.btnFavorite = root.findViewById(R.id.btnFavorite);
        this.btnSearch = root.findViewById(R.id.btnSearch);
        this.btnHistory = root.findViewById(R.id.btnHistory);
        this.btnMenu = root.findViewById(R.id.btnMenu);
        this.controls = root.findViewById(R.id.controls);
        this.controlsTitle = root.findViewById(R.id.controlsTitle);
        this.seekBar = root.findViewById(R.id.seekBar);
        this.rewindButton = root.findViewById(R.id.rewindButton);
        this.playPauseButton = root.findViewById(R.id.playPauseButton);
        this.forwardButton = root.findViewById(R.id.forwardButton);
        this.positionText = root.findViewById(R.id.positionText);
        this.sleepTimerText = root.findViewById(R.id.sleepTimerText);
    }

    /**
     * Returns the same FrameLayout that inflate created.
     */
    public FrameLayout getRoot() {
        return root;
    }

    /**
     * With a null parent, the root's layout_ attributes from the XML are not turned into layout
     * parameters; the root gets them from whatever container it is later added to. A layout whose
     * root is not a FrameLayout makes the cast throw ClassCastException.
     */
    public static ActivityBinding inflate(LayoutInflater inflater) {
        return new ActivityBinding((FrameLayout) inflater.inflate(R.layout.activity_main, null, false));
    }
}
