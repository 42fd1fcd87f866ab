package app.ui.actions;

import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.elrizo.tv.ui.main.MainActivity;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import A2.Unit;
import N2.Intrinsics;
import T2.BuildersKt;
import app.data.model.Channel;
import app.data.model.Playlist;
import app.data.model.Programme;
import app.guide.EpgController;
import app.guide.ListItem;
import app.guide.Show;
import app.guide.adapter.ChannelListMode;
import app.recycler.RecyclerViewUtils;
import app.display.ChannelPlayer;
import B2.v_2;

/**
 * Runs one of several actions picked by mode; activity holds MainActivity in modes 0 to 5 and
 * EpgController otherwise.
 */
public final class MainActivityAction3 implements M2.a_2 {
    public final int mode;
    public final Object item;
    public final Object activity;

    /**
     * This constructor always sets mode 5.
     */
    public MainActivityAction3(Long l, MainActivity mainActivity) {
        this.mode = 5;
        this.item = l;
        this.activity = mainActivity;
    }

    @Override
    public final Object b() {
        switch (this.mode) {
            case 0: {
                final MainActivity mainActivity = (MainActivity) this.activity;
                final Programme programme = (Programme) this.item;
                Set set = MainActivity.R0;
                MenuPanel menuPanelM = mainActivity.M();
                String str = programme.e;
                // The text is filled from string resource 2131820704, given B0 of the programme's
                // c and d.
                String string = mainActivity.getString(2131820704, mainActivity.B0(programme.c), mainActivity.B0(programme.d));
                Intrinsics.d(string, "getString(...)");
                menuPanelM.d(str, string, programme.f);
                return Unit.INSTANCE;
            }

            case 1: {
                final MainActivity mainActivity = (MainActivity) this.activity;
                final Channel channel = (Channel) this.item;
                Playlist playlist = mainActivity.L;
                // Without a loaded playlist, nothing is recorded, no toast appears and no task
                // starts.
                if (playlist != null) {
                    // The channel's key is added to a0 before the task launches, so the task
                    // already sees it in the set.
                    mainActivity.a0.add(k3.m_2.w(channel));
                    // Duration 1 is Toast.LENGTH_LONG.
                    Toast.makeText(mainActivity, 2131820605, 1).show();
                    BuildersKt.j(androidx.lifecycle.I_2.a(mainActivity), null, new ActivitySetup(mainActivity, playlist, channel, null), 3);
                }

                return Unit.INSTANCE;
            }

            case 2: {
                final MainActivity mainActivity = (MainActivity) this.activity;
                final UpdateActions updateActions = (UpdateActions) this.item;
                Set set = MainActivity.R0;
                mainActivity.W(updateActions, ChannelListMode.REORDER);
                return Unit.INSTANCE;
            }

            case 3: {
                final MainActivity mainActivity = (MainActivity) this.activity;
                final M2.a_2 actionSupplier = (M2.a_2) this.item;
                Set set = MainActivity.R0;
                // n0 always runs before the supplied action.
                mainActivity.n0(v_2.h);
                actionSupplier.b();
                return Unit.INSTANCE;
            }

            case 4: {
                final MainActivity mainActivity = (MainActivity) this.activity;
                final ChannelListMode channelListMode = (ChannelListMode) this.item;
                Set set = MainActivity.R0;
                mainActivity.z0(channelListMode);
                return Unit.INSTANCE;
            }

            case 5: {
                final Long l = (Long) this.item;
                final MainActivity mainActivity = (MainActivity) this.activity;
                // A null Long skips only the player call; E still runs in both cases.
                if (l != null) {
                    ChannelPlayer channelPlayer = mainActivity.H;
                    if (channelPlayer == null) {
                        Intrinsics.h("playback");
                        throw null;
                    }
                    channelPlayer.o(l);
                }
                Set set2 = MainActivity.R0;
                mainActivity.E();
                return Unit.INSTANCE;
            }

            default: {
                final EpgController epgController = (EpgController) this.activity;
                final Programme programme2 = (Programme) this.item;
                // Nothing happens unless the controller's g flag is set.
                if (epgController.g) {
                    epgController.j();
                    // Find the row showing this programme; scroll to the top when it is absent
                    Iterator it = ((List) epgController.w.j).iterator();
                    int i = 0;
                    while (true) {
                        if (!it.hasNext()) {
                            i = -1;
                            break;
                        }
                        ListItem listItem = (ListItem) it.next();
                        Show show = listItem instanceof Show ? (Show) listItem : null;
                        if (Intrinsics.a(show != null ? show.a : null, programme2)) {
                            break;
                        }
                        // Items that are not Shows still advance the index, so it matches the
                        // adapter position.
                        i++;
                    }
                    if (i < 0) {
                        i = 0;
                    }
                    RecyclerView recyclerView = epgController.b.R;
                    // The scroll offset is twice the controller's t value.
                    RecyclerViewUtils.a(recyclerView, i, epgController.t * 2);
                }
                return Unit.INSTANCE;
            }
        }
    }

    /**
     * The argument order is target, mode, then item.
     */
    public MainActivityAction3(Object obj, int i, Object obj2) {
        this.mode = i;
        this.activity = obj;
        this.item = obj2;
    }
}
