/*
 * Packs seven menu and guide actions into one Function0. The mode picks the action, and item and
 * activity are stored as Object and cast in each branch. Modes 0 to 5 treat activity as a
 * MainActivity: they show programme details, hide a channel, open reorder mode, clear hidden
 * groups before running an action, start a list mode, or seek to a catch-up start. The default
 * branch treats activity as an EpgController and scrolls its schedule to a programme. The Long
 * constructor always builds mode 5, and the general one accepts any mode, so the passed objects
 * must match that mode's casts or invoke throws ClassCastException.
 */
package app.ui.actions;

import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.elrizo.tv.ui.main.MainActivity;

import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.EmptySet;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import app.data.model.Channel;
import app.data.model.Playlist;
import app.data.model.Programme;
import app.guide.EpgController;
import app.guide.ListItem;
import app.guide.Show;
import app.guide.adapter.ChannelListMode;
import app.recycler.RecyclerViewUtils;
import app.display.ChannelPlayer;
import util.ChannelKeys;

public final class MenuEntryAction implements Function0 {
    public final int mode;
    /**
     * Its type depends on mode: Programme for 0 and the default, Channel for 1, Category for 2,
     * Function0 for 3, ChannelListMode for 4, and a possibly null Long for 5.
     */
    public final Object item;
    /**
     * In the default branch this holds an EpgController; every other mode needs a MainActivity
     * here.
     */
    public final Object activity;

    public MenuEntryAction(Long start, MainActivity mainActivity) {
        this.mode = 5;
        this.item = start;
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0: {
                final MainActivity mainActivity = (MainActivity) this.activity;
                final Programme programme = (Programme) this.item;
                MenuPanel menu = mainActivity.getContextMenu();
                String title = programme.title;
                // The text is filled from string resource 2131820704, given formatTime of the
                // programme's start and stop.
                String time = mainActivity.getString(2131820704, mainActivity.formatTime(programme.start), mainActivity.formatTime(programme.stop));
                Intrinsics.checkNotNullExpressionValue(time, "getString(...)");
                menu.showMessage(title, time, programme.description);
                return Unit.INSTANCE;
            }

            case 1: {
                final MainActivity mainActivity = (MainActivity) this.activity;
                final Channel channel = (Channel) this.item;
                Playlist playlist = mainActivity.playlist;
                // With no playlist loaded, the key is not added, no toast is shown and hideChannel
                // is not called.
                if (playlist != null) {
                    // The channel's key is added to the hidden keys before the task launches, so
                    // the task already sees it in the set.
                    mainActivity.hiddenChannelKeys.add(ChannelKeys.keyOf(channel));
                    Toast.makeText(mainActivity, 2131820605, Toast.LENGTH_LONG).show();
                    mainActivity.hideChannel(channel);
                }

                return Unit.INSTANCE;
            }

            case 2: {
                final MainActivity mainActivity = (MainActivity) this.activity;
                final Category category = (Category) this.item;
                mainActivity.openInMode(category, ChannelListMode.REORDER);
                return Unit.INSTANCE;
            }

            case 3: {
                final MainActivity mainActivity = (MainActivity) this.activity;
                final Function0 actionSupplier = (Function0) this.item;
                // setHiddenGroups always runs before the supplied action.
                mainActivity.setHiddenGroups(EmptySet.INSTANCE);
                // Whatever the supplier returns is discarded; this branch returns Unit.INSTANCE.
                actionSupplier.invoke();
                return Unit.INSTANCE;
            }

            case 4: {
                final MainActivity mainActivity = (MainActivity) this.activity;
                final ChannelListMode channelListMode = (ChannelListMode) this.item;
                mainActivity.startListMode(channelListMode);
                return Unit.INSTANCE;
            }

            case 5: {
                final Long start = (Long) this.item;
                final MainActivity mainActivity = (MainActivity) this.activity;
                // A null Long skips only the player call; closeProgrammeList still runs in both cases.
                if (start != null) {
                    ChannelPlayer channelPlayer = mainActivity.getPlayback();
                    if (channelPlayer == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("playback");
                        throw null;
                    }
                    // The Long given to the Long constructor is passed to seekToCatchUp here; a
                    // null playback field throws first.
                    channelPlayer.seekToCatchUp(start);
                }
                mainActivity.closeProgrammeList();
                return Unit.INSTANCE;
            }

            default: {
                final EpgController epgController = (EpgController) this.activity;
                final Programme programme2 = (Programme) this.item;
                // Nothing happens unless the controller's visible flag is set.
                if (epgController.visible) {
                    epgController.restartAutoHide();
                    // Find the row showing this programme; scroll to the top when it is absent
                    Iterator it = ((List) epgController.getScheduleAdapter().getItems()).iterator();
                    int i = 0;
                    while (true) {
                        if (!it.hasNext()) {
                            i = -1;
                            break;
                        }
                        ListItem listItem = (ListItem) it.next();
                        Show show = listItem instanceof Show ? (Show) listItem : null;
                        if (Intrinsics.areEqual(show != null ? show.programme : null, programme2)) {
                            break;
                        }
                        i++;
                    }
                    // The loop leaves -1 when no row matches, and it is clamped so that
                    // scrollToPositionAndFocus always gets a valid position.
                    if (i < 0) {
                        i = 0;
                    }
                    RecyclerView recyclerView = epgController.getBinding().scheduleList;
                    // The scroll offset is twice the controller's day width.
                    RecyclerViewUtils.scrollToPositionAndFocus(recyclerView, i, epgController.getDayWidth() * 2);
                }
                return Unit.INSTANCE;
            }
        }
    }

    /**
     * Stores target and item without checking them; their types are checked only when invoke casts
     * them for the given mode.
     */
    public MenuEntryAction(Object target, int mode, Object item) {
        this.mode = mode;
        this.activity = target;
        this.item = item;
    }
}
