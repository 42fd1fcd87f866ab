/*
 * Function0 run from a group's menu: kind 0 hides the group, any other kind loads its channels,
 * and both then call the callback. Each branch casts item to GroupCategory, so item must be one.
 */
package app.ui.actions;

import android.widget.Toast;

import androidx.lifecycle.LifecycleOwnerKt;

import com.elrizo.tv.ui.main.MainActivity;

import java.util.Set;
import java.util.LinkedHashSet;

import app.data.model.Playlist;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class MainActivityAction implements Function0 {

    public final int kind;
    public final MainActivity activity;
    public final Category item;
    public final Function0 callback;

    public MainActivityAction(MainActivity mainActivity, Category category, Function0 callback, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
        this.item = category;
        this.callback = callback;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        Unit unit = Unit.INSTANCE;
        Function0 callback = this.callback;
        Category category = this.item;
        switch (kind) {
            case 0:
                GroupCategory groupCategory = (GroupCategory) category;
                MainActivity mainActivity = this.activity;
                Set hiddenGroups = mainActivity.getHiddenGroups();
                String name = groupCategory.name;
                Intrinsics.checkNotNullParameter(hiddenGroups, "<this>");
                // A new set is built instead of changing the current one. The old entries keep
                // their order, the name goes last, and a name that is already hidden stays only
                // once. The capacity covers one added entry.
                LinkedHashSet updated = new LinkedHashSet<>(MapsKt.mapCapacity(hiddenGroups.size() + 1));
                updated.addAll(hiddenGroups);
                updated.add(name);
                mainActivity.setHiddenGroups(updated);
                Toast.makeText(mainActivity, 2131820601, Toast.LENGTH_LONG).show();
                // The hidden group was open, so fall back to all channels
                if (Intrinsics.areEqual(mainActivity.currentGroup, groupCategory)) {
                    ListRow rowMarker = new ListRow(0);
                    // ListRow(0) asks for the first row of the All list.
                    mainActivity.selectCategory(AllCategory.ALL, rowMarker);
                }
                callback.invoke();
                break;
            default:
                GroupCategory groupCategory2 = (GroupCategory) category;
                MainActivity mainActivity2 = this.activity;
                Playlist playlist = mainActivity2.playlist;
                // With no playlist loaded nothing is launched, but the callback still runs.
                if (playlist != null) {
                    // The load runs in the activity's lifecycle scope, so it stops if the activity
                    // is destroyed, and this method returns before the load finishes.
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(mainActivity2), EmptyCoroutineContext.INSTANCE,
                            CoroutineStart.DEFAULT, (scope, continuation) -> new LoadChannelsCoroutine(mainActivity2, playlist, groupCategory2).invokeSuspend(continuation));
                }
                callback.invoke();
                break;
        }
        return unit;
    }
}
