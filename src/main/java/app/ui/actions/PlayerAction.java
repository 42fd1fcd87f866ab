package app.ui.actions;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.recyclerview.widget.RecyclerView;

import com.elrizo.tv.ui.main.MainActivity;

import java.util.List;
import java.util.Set;

import A2.Unit;
import N2.Intrinsics;
import app.data.model.Programme;
import app.guide.EpgController;
import app.main.ActivityHolder;
import app.recycler.RecyclerViewUtils;

/**
 * What activity and item hold depends on mode: MainActivity and Programme for 0, EpgController and
 * Category for 1, ExoPlayer and u0.j otherwise. A mismatched mode makes the cast throw
 * ClassCastException.
 */
public final class PlayerAction implements M2.a_2 {
    public final int mode;
    public final Object activity;
    public final int index;
    public final Object item;

    /**
     * The argument order is index, mode, target, then item.
     */
    public PlayerAction(int i, int i2, Object obj, Object obj2) {
        this.mode = i2;
        this.activity = obj;
        this.item = obj2;
        this.index = i;
    }

    /**
     * This constructor always sets mode 0.
     */
    public PlayerAction(MainActivity mainActivity, int i, Programme programme) {
        this.mode = 0;
        this.activity = mainActivity;
        this.index = i;
        this.item = programme;
    }

    @Override
    public final Object b() {
        switch (this.mode) {
            case 0: {
                final MainActivity mainActivity = (MainActivity) this.activity;
                final int i = this.index;
                final Programme programme = (Programme) this.item;
                Set set = MainActivity.R0;
                mainActivity.D0(i, programme);
                return Unit.INSTANCE;
            }

            case 1: {
                final EpgController epgController = (EpgController) this.activity;
                final Category category = (Category) this.item;
                boolean z = epgController.g;
                final ActivityHolder activityHolder = epgController.f;
                // Nothing happens unless the controller's g flag is set.
                if (z) {
                    epgController.j();
                    final ContentAdapter categoryAdapter = epgController.y;
                    if (categoryAdapter != null) {
                        final List list = (List) categoryAdapter.i;
                        final MainActivity mainActivity = activityHolder.h;
                        List list2 = (List) mainActivity.J0.i;
                        // Refresh the adapter when the source list instance changed
                        if (list != list2) {
                            Intrinsics.e(list2, "items");
                            categoryAdapter.i = list2;
                            categoryAdapter.a.b();
                        }
                        Category category2 = epgController.i;
                        // Clears the controller's stored category only when it equals the one
                        // being shown.
                        if (Intrinsics.a(category, category2)) {
                            epgController.i = null;
                        }
                        int iI = categoryAdapter.i(category);
                        Integer num = iI >= 0 ? Integer.valueOf(iI) : null;
                        // When the category is not in the adapter, the saved index is passed with
                        // bounds 0 and size minus 1. For 5 items the bounds are 0 and 4; an empty
                        // list gives 0 and 0.
                        int iP = num != null ? num.intValue() : k3.e_2.p(this.index, 0, Math.max(((List) categoryAdapter.i).size() - 1, 0));
                        RecyclerView recyclerView = epgController.x;
                        if (recyclerView != null) {
                            // The scroll offset is twice the controller's u value.
                            RecyclerViewUtils.a(recyclerView, iP, epgController.u * 2);
                        }
                    }
                }
                return Unit.INSTANCE;
            }

            default: {
                final ExoPlayer exoPlayer = (ExoPlayer) this.activity;
                final u0.j trackInfo = (u0.j) this.item;
                u0.i_2 trackSelectionBuilder = new u0.i_2(trackInfo);
                trackSelectionBuilder.b(this.index);
                // The second argument is true only for index 3.
                trackSelectionBuilder.f(this.index, this.index == 3);
                V.Z_2 trackSelectionParametersA = trackSelectionBuilder.a();
                ((playback.B_2) exoPlayer).Q(trackSelectionParametersA);
                return Unit.INSTANCE;
            }
        }
    }
}
