/*
 * Builds one Function0 whose invoke, picked by the mode number, either runs a MainActivity action
 * and returns Unit.INSTANCE or creates and returns an object the activity needs. Those objects are
 * a DebouncedLoader for the category list, the "last_channel" preferences, a time format, a
 * MenuPanel or a DisplayModeStore. Branches that read the binding or playback fields throw
 * UninitializedPropertyAccessException while those fields are still null, so those modes must run
 * only after the activity has set them. Mode 2 launches a CurrentChannelTask coroutine in the
 * activity's lifecycle scope, so the task is tied to that lifecycle.
 */
package app.ui.actions;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateFormat;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrizo.tv.ui.main.MainActivity;

import androidx.lifecycle.LifecycleOwnerKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import app.data.model.Channel;
import com.elrizo.tv.databinding.ActivityBinding;
import app.display.ChannelPlayer;
import app.display.DisplayModeStore;
import app.guide.adapter.ChannelListMode;
import app.recycler.DebouncedLoader;
import app.view.ViewTarget;

public final class ActivityCallable implements Function0 {
    /**
     * Callers must cast the result to suit the mode: modes 0, 5, 8, 9 and the default return new
     * objects, while modes 1 to 4, 6 and 7 return Unit.INSTANCE.
     */
    public final int mode;
    public final MainActivity activity;

    public ActivityCallable(MainActivity mainActivity, int i) {
        this.mode = i;
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0: {
                final MainActivity mainActivity = this.activity;
                ActivityBinding activityBinding = mainActivity.binding;
                // A null binding throws instead of handing a missing list to the loader.
                if (activityBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                RecyclerView recyclerView = activityBinding.categoryList;
                ViewTarget target = new ViewTarget(recyclerView);
                // The loader targets categoryList and is given a MainActivityCallbacks built with
                // mode 5.
                return new DebouncedLoader(target, new MainActivityCallbacks(mainActivity, 5));
            }

            case 1: {
                final MainActivity mainActivity = this.activity;
                // hideOverlay runs only when the overlay is not already hidden.
                if (mainActivity.overlayState != OverlayState.HIDDEN) {
                    mainActivity.hideOverlay();
                }
                return Unit.INSTANCE;
            }

            case 2: {
                final MainActivity mainActivity = this.activity;
                ChannelPlayer channelPlayer = mainActivity.playback;
                if (channelPlayer == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("playback");
                    throw null;
                }
                Channel channel = channelPlayer.currentChannel();
                // The task starts only when both the current channel and its tvgId are non-null;
                // otherwise nothing happens.
                if (channel != null) {
                    String tvgId = channel.tvgId;
                    if (tvgId != null) {
                        // refreshOverlay runs before the task is launched, so it always comes ahead of any of
                        // the task's work.
                        mainActivity.refreshOverlay();
                        // Each launch uses the lifecycle scope with CoroutineStart.DEFAULT, and
                        // the lambda gives the captured channel, activity and tvgId to a new
                        // CurrentChannelTask.
                        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(mainActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new CurrentChannelTask(channel, mainActivity, tvgId).invokeSuspend((Continuation) continuation));
                    }
                }
                return Unit.INSTANCE;
            }

            case 3: {
                final MainActivity mainActivity = this.activity;
                mainActivity.menuAction3();
                return Unit.INSTANCE;
            }

            case 4: {
                final MainActivity mainActivity = this.activity;
                mainActivity.menuAction4();
                return Unit.INSTANCE;
            }

            case 5: {
                final MainActivity mainActivity = this.activity;
                // The "last_channel" file can be read only by this app.
                return mainActivity.getSharedPreferences("last_channel", Context.MODE_PRIVATE);
            }

            case 6: {
                final MainActivity mainActivity = this.activity;
                mainActivity.startListMode(ChannelListMode.FAVORITES);
                return Unit.INSTANCE;
            }

            case 7: {
                final MainActivity mainActivity = this.activity;
                mainActivity.startListMode(ChannelListMode.VISIBILITY);
                return Unit.INSTANCE;
            }

            case 8: {
                final MainActivity mainActivity = this.activity;
                // Returns the java.text.DateFormat that Android picks for this context, which
                // follows the device's 12- or 24-hour setting.
                return DateFormat.getTimeFormat(mainActivity);
            }

            case 9: {
                MainActivity mainActivity = this.activity;
                ActivityBinding activityBinding = mainActivity.binding;
                if (activityBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                FrameLayout frameLayout = activityBinding.menuPanel;
                if (activityBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                ScrollView scrollView = activityBinding.menuScroll;
                if (activityBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // All three views come from the same binding, so the MenuPanel wraps the panel,
                // scroll view and item container of the activity's current layout.
                return new MenuPanel(frameLayout, scrollView, activityBinding.menuItems);
            }

            // Wraps the preferences from getPreferences in a DisplayModeStore; a negative mode or any mode
            // above 9 ends here.
            default: {
                MainActivity mainActivity = this.activity;
                SharedPreferences preferences = mainActivity.getPreferences();
                // The null check runs before DisplayModeStore receives the preferences. Its
                // message names a lastChannel getter, although the value comes from
                // getPreferences.
                Intrinsics.checkNotNullExpressionValue(preferences, "<get-lastChannel>(...)");
                return new DisplayModeStore(preferences);
            }
        }
    }

}
