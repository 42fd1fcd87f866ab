/*
 * Bundles three playback and guide actions behind one Function0: start a programme from the
 * beginning, resync and refocus the guide's category list, or reset track selection for one track
 * type on an ExoPlayer. The index field means something different in each mode: an argument to
 * playFromStart, a fallback list position, or a media3 track type constant. Every branch returns
 * Unit.INSTANCE.
 */
package app.ui.actions;

import androidx.media3.common.C;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.recyclerview.widget.RecyclerView;

import com.elrizo.tv.ui.main.MainActivity;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import app.data.model.Programme;
import app.guide.EpgController;
import app.ui.attrs.ActivityHolder;
import app.recycler.RecyclerViewUtils;

/**
 * What activity and item hold depends on mode: MainActivity and Programme for 0, EpgController and
 * Category for 1, ExoPlayer and DefaultTrackSelector.Parameters otherwise. A mismatched mode makes the cast throw
 * ClassCastException.
 */
public final class PlayerAction implements Function0 {
    public final int mode;
    public final Object activity;
    /**
     * In mode 1 this is the fallback position used when the category is no longer in the adapter;
     * in the default branch it must be a C.TRACK_TYPE_ value.
     */
    public final int index;
    public final Object item;

    public PlayerAction(int index, int mode, Object target, Object item) {
        this.mode = mode;
        this.activity = target;
        this.item = item;
        this.index = index;
    }

    public PlayerAction(MainActivity mainActivity, int index, Programme programme) {
        this.mode = 0;
        this.activity = mainActivity;
        this.index = index;
        this.item = programme;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0: {
                final MainActivity mainActivity = (MainActivity) this.activity;
                final int index = this.index;
                final Programme programme = (Programme) this.item;
                mainActivity.playFromStart(index, programme);
                return Unit.INSTANCE;
            }

            case 1: {
                final EpgController epgController = (EpgController) this.activity;
                final Category category = (Category) this.item;
                boolean visible = epgController.visible;
                final ActivityHolder activityHolder = epgController.getHost();
                // Nothing happens unless the controller's visible flag is set.
                if (visible) {
                    epgController.restartAutoHide();
                    final ContentAdapter categoryAdapter = epgController.getGroupAdapter();
                    if (categoryAdapter != null) {
                        final List list = categoryAdapter.items;
                        final MainActivity mainActivity = activityHolder.activity;
                        List list2 = mainActivity.getCategoryAdapter().items;
                        // Refresh the adapter when the source list instance changed
                        if (list != list2) {
                            Intrinsics.checkNotNullParameter(list2, "items");
                            categoryAdapter.items = list2;
                            categoryAdapter.notifyDataSetChanged();
                        }
                        Category category2 = epgController.getSelectedCategory();
                        if (Intrinsics.areEqual(category, category2)) {
                            epgController.setSelectedCategory(null);
                        }
                        int categoryIndex = categoryAdapter.indexOfCategory(category);
                        Integer found = categoryIndex >= 0 ? Integer.valueOf(categoryIndex) : null;
                        // For example, with 5 categories and the category not found, an index of 9
                        // is clamped to 4 and -2 to 0. An empty adapter gives max(-1, 0) = 0, so
                        // coerceIn never receives an inverted range.
                        int position = found != null ? found.intValue() : RangesKt.coerceIn(this.index, 0, Math.max(categoryAdapter.items.size() - 1, 0));
                        RecyclerView recyclerView = epgController.getGroupList();
                        if (recyclerView != null) {
                            // The scroll offset is twice the controller's group row height.
                            RecyclerViewUtils.scrollToPositionAndFocus(recyclerView, position, epgController.getGroupRowHeight() * 2);
                        }
                    }
                }
                return Unit.INSTANCE;
            }

            default: {
                final ExoPlayer exoPlayer = (ExoPlayer) this.activity;
                final DefaultTrackSelector.Parameters trackInfo = (DefaultTrackSelector.Parameters) this.item;
                DefaultTrackSelector.Parameters.Builder trackSelectionBuilder = trackInfo.buildUpon();
                // Clearing overrides first drops any explicit track choice for this type, so the
                // selector falls back to its own selection for it.
                trackSelectionBuilder.clearOverridesOfType(this.index);
                // Only the text type is disabled, and any other type is re-enabled. For example,
                // C.TRACK_TYPE_AUDIO turns audio back on with default selection, while
                // C.TRACK_TYPE_TEXT turns subtitles off.
                trackSelectionBuilder.setTrackTypeDisabled(this.index, this.index == C.TRACK_TYPE_TEXT);
                TrackSelectionParameters parameters = trackSelectionBuilder.build();
                // The new parameters are built from the Parameters passed in rather than read from
                // the player, so any change made to the player after that snapshot is overwritten.
                exoPlayer.setTrackSelectionParameters(parameters);
                return Unit.INSTANCE;
            }
        }
    }
}
