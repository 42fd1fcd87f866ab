/*
 * One Function1 that carries several MainActivity callbacks, chosen by kind at construction and
 * dispatched on each invoke: category taps and long presses, a pending-index update, channel
 * selection and the back-press handler. Every branch works through the activity's fields and
 * methods and returns Unit. Kind 3 persists the chosen channel, records it against the playlist on
 * the state repository's coroutine scope and applies the stored display mode. Kind 4 walks the
 * open layers and closes only the topmost one per back press.
 */
package app.ui.actions;

import android.content.SharedPreferences;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.lifecycle.LifecycleOwnerKt;

import util.ChannelKeys;
import app.data.model.Channel;
import app.data.model.Playlist;
import app.display.DisplayMode;
import app.display.DisplayModeStore;
import app.epg.AppendPlaylistAction;
import app.epg.PlaylistStore;
import app.guide.EpgController;
import app.guide.adapter.ChannelAdapter;
import app.guide.adapter.ChannelListMode;

import com.elrizo.tv.databinding.ActivityBinding;
import com.elrizo.tv.ui.main.MainActivity;

import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class MainActivityCallbacks implements Function1 {
   public final int kind;
   public final MainActivity activity;

   @Override
   public final Object invoke(Object v) {
      // Read once up front because kinds 3 and 4 compare the overlay state against it several
      // times.
      OverlayState controls = OverlayState.CONTROLS;
      MainActivity activity = this.activity;
      Unit unit = Unit.INSTANCE;
      // Kinds 0 to 5 have their own branches; every other value falls to default, which opens the
      // category dialog.
      switch (this.kind) {
         case 0: {
            Category category = (Category)v;
            Intrinsics.checkNotNullParameter(category, "it");
            // The category is only null-checked; applyPendingSelection is called without it.
            activity.applyPendingSelection();
            return unit;
         }
         case 1: {
            Category category = (Category)v;
            Intrinsics.checkNotNullParameter(category, "category");
            // The tap goes through handleItemClick with false and a kind-1 ActivityAction built
            // from the same category.
            activity.handleItemClick(category, false, new ActivityAction(activity, category, 1));
            return unit;
         }
         case 2:
            // The argument arrives boxed as Integer; program info is refreshed after the index is
            // stored so it reflects the new value.
            activity.pendingChannelIndex = (Integer)v;
            activity.refreshProgramInfo();
            return unit;
         case 3: {
            Channel channel = (Channel)v;
            Intrinsics.checkNotNullParameter(channel, "channel");
            // The adapter selection changes first, then one apply writes the playing group's key,
            // or null when there is none, and the channel key.
            activity.channelData.select(channel);
            SharedPreferences.Editor editor = activity.getPreferences().edit();
            Category current = activity.playingGroup;
            editor.putString("category", current != null ? current.key : null).putString("channel", ChannelKeys.keyOf(channel)).apply();
            Playlist playlist = activity.playlist;
            // Without a playlist only the preference write happens; the history append and the
            // display-mode lookup both need its id.
            if (playlist != null) {
               long playlistId = playlist.playlistId;
               PlaylistStore store = activity.getApp().getStateRepository();
               String channelKey = ChannelKeys.keyOf(channel);
               Intrinsics.checkNotNullParameter(channelKey, "channelKey");
               // Runs on the repository's scope rather than the activity's lifecycle scope, and
               // this method does not wait for it.
               BuildersKt.launch(store.coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new AppendPlaylistAction(channelKey, store, playlistId, null));
               DisplayModeStore modeStore = activity.displayModeStore.getValue();
               String modeKey = ChannelKeys.keyOf(channel);
               // For playlist 7 and channel key k the per-channel key is display_mode:7:k; a
               // missing or unknown name falls back to the global key, then to NORMAL.
               SharedPreferences prefs = modeStore.prefs;
               Intrinsics.checkNotNullParameter(modeKey, "channelKey");
               // Per-channel display mode first, then the global one
               String name = prefs.getString("display_mode:" + playlistId + ":" + modeKey, null);
               DisplayMode mode = DisplayMode.helper.findByName(name);
               if (mode == null) {
                  name = prefs.getString("display_mode", null);
                  mode = DisplayMode.helper.findByName(name);
                  if (mode == null) {
                     mode = DisplayMode.NORMAL;
                  }
               }

               activity.applyAspectConfig(mode);
            }

            // In fullscreen with the channel panel absent or hidden, the panel mode is refreshed,
            // keeping CONTROLS if that was showing and otherwise switching to INFO.
            if (activity.fullscreen) {
               EpgController panel = activity.channelPanel;
               if (panel == null || !panel.visible) {
                  activity.applyPanelMode(activity.overlayState == controls ? controls : OverlayState.INFO);
               }
            }

            // Checked after applyPanelMode may have changed overlayState, so it sees the state
            // that call left.
            if (activity.overlayState == controls) {
               activity.restartPlayback();
            }

            return unit;
         }
         case 4: {
            OnBackPressedCallback callback = (OnBackPressedCallback)v;
            // The argument is the back-press callback itself and is only null-checked.
            Intrinsics.checkNotNullParameter(callback, "$this$addCallback");
            MenuPanel menu = activity.getContextMenu();
            // Back closes the topmost layer first: programme list, filter, list mode, channel
            // panel, fullscreen controls, fullscreen, then the hint and menu checks.
            if (!menu.isVisible()) {
               if (activity.programmeListMode != null) {
                  activity.closeProgrammeList();
               } else if (activity.channelFilterText.length() > 0) {
                  // A non-empty filter text counts as an open filter, and hideOverlay closes it.
                  activity.hideOverlay();
               } else {
                  ChannelAdapter adapter = activity.channelData;
                  ChannelListMode mode = adapter.mode;
                  if (mode != null) {
                     ActivityBinding binding = activity.binding;
                     // A null binding means it was never set, so the access throws
                     // UninitializedPropertyAccessException; the throw null after it is never
                     // reached.
                     if (binding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                     }

                     binding.guideOverlay.setVisibility(View.GONE);
                     List channels = adapter.channels;
                     // getOrNull gives null when the pending index is outside the list, so
                     // channelKey becomes null instead of throwing.
                     Channel channel = (Channel)CollectionsKt.getOrNull(channels, activity.pendingChannelIndex);
                     String channelKey;
                     if (channel != null) {
                        channelKey = ChannelKeys.keyOf(channel);
                     } else {
                        channelKey = null;
                     }

                     if (mode == ChannelListMode.REORDER) {
                        Playlist playlist = activity.playlist;
                        if (playlist != null) {
                           Category group = activity.currentGroup;
                           GroupCategory groupCategory;
                           if (group instanceof GroupCategory) {
                              groupCategory = (GroupCategory)group;
                           } else {
                              groupCategory = null;
                           }

                           // The order is copied and the changed flag consumed before setMode
                           // clears the mode, so the saved order is the list as it stood in
                           // reorder mode and one back press saves at most once.
                           List reorderedChannels = CollectionsKt.toMutableList(adapter.channels);
                           boolean wasBusy = activity.orderChanged;
                           activity.orderChanged = false;
                           adapter.setMode(null, null);
                           // A save is launched only when the order changed and the current group
                           // is a GroupCategory; in any other category no save is launched.
                           if (wasBusy && groupCategory != null) {
                              BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new ShowToastAndReloadCoroutine(activity, playlist, groupCategory, reorderedChannels, channelKey).invokeSuspend((Continuation) continuation));
                           }
                        }
                     } else {
                        adapter.setMode(null, null);
                        // Leaving visibility mode, or any mode while viewing Favorites, reapplies
                        // the selection with a PlaybackRequest for the remembered channel key,
                        // which may be null.
                        if (mode == ChannelListMode.VISIBILITY || Intrinsics.areEqual(activity.currentGroup, FavoritesCategory.FAVORITES)) {
                           activity.applyPendingSelection(new PlaybackRequest(channelKey));
                        }
                     }
                  } else {
                     EpgController panel = activity.channelPanel;
                     // An open channel panel is closed before any fullscreen handling.
                     if (panel != null && panel.visible) {
                        if (panel != null) {
                           panel.hideOverlay();
                        }
                     } else {
                        boolean fullscreen = activity.fullscreen;
                        // In fullscreen the first back press hides visible controls and only a
                        // later one leaves fullscreen.
                        if (fullscreen && (activity.overlayState == controls || activity.controlsVisible)) {
                           activity.hideControls();
                        } else if (fullscreen) {
                           activity.exitFullscreen();
                        } else {
                           // With no playlist loaded, or with the overlay showing, back goes
                           // straight to handleBackPress.
                           if (activity.playlist != null) {
                              ActivityBinding binding = activity.binding;
                              if (binding == null) {
                                 Intrinsics.throwUninitializedPropertyAccessException("binding");
                                 throw null;
                              }

                              if (binding.overlay.getVisibility() != View.VISIBLE) {
                                 ActivityBinding hintBinding = activity.binding;
                                 if (hintBinding == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                                    throw null;
                                 }

                                 // While the hint is visible, back from one of the four top
                                 // buttons goes to handleBackPress, and from anywhere else,
                                 // including no focus, focusView moves focus.
                                 if (hintBinding.hintView.getVisibility() == View.VISIBLE) {
                                    View currentFocus = activity.getCurrentFocus();
                                    if (currentFocus != null) {
                                       ActivityBinding buttonBinding = activity.binding;
                                       if (buttonBinding == null) {
                                          Intrinsics.throwUninitializedPropertyAccessException("binding");
                                          throw null;
                                       }

                                       if (currentFocus == buttonBinding.btnFavorite || currentFocus == buttonBinding.btnSearch || currentFocus == buttonBinding.btnHistory || currentFocus == buttonBinding.btnMenu) {
                                          activity.handleBackPress();
                                          return unit;
                                       }
                                    }

                                    activity.focusView();
                                    return unit;
                                 }

                                 // With overlay and hint both hidden, back opens the menu.
                                 activity.showMenu();
                                 return unit;
                              }
                           }

                           activity.handleBackPress();
                        }
                     }
                  }
               }
            } else if (menu.hasMessage && !menu.focusLocked) {
               // With the menu open and a message shown, back returns to the item list unless
               // focus is locked; otherwise the menu closes.
               menu.populate();
            } else {
               menu.hide();
            }

            return unit;
         }
         case 5: {
            Category category = (Category)v;
            Intrinsics.checkNotNullParameter(category, "it");
            activity.selectCategory(category, new ListRow(0));
            return unit;
         }
         default: {
            Category category = (Category)v;
            Intrinsics.checkNotNullParameter(category, "category");
            activity.showCategoryDialog(category);
            return unit;
         }
      }
   }

   public MainActivityCallbacks(MainActivity activity, int kind) {
      this.kind = kind;
      this.activity = activity;
   }
}
