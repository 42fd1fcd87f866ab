package app.ui.actions;

import android.widget.Toast;

import com.elrizo.tv.ui.main.MainActivity;

import java.util.HashSet;
import java.util.LinkedHashSet;

import app.data.model.Playlist;

/**
 * Menu action for a group. Kind 0 hides the group and any other kind loads its channels; the
 * callback runs afterwards either way.
 */
public final class MainActivityAction implements M2.a_2 {

    public final int kind;
    public final MainActivity activity;
    public final Category item;
    public final M2.a_2 callback;

    public MainActivityAction(MainActivity mainActivity, Category category, M2.a_2 callback, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
        this.item = category;
        this.callback = callback;
    }

    @Override
    public final Object b() {
        int kind = this.kind;
        A2.h_2 unit = A2.h_2.a;
        M2.a_2 callback = this.callback;
        Category category = this.item;
        switch (kind) {
            case 0:
                GroupCategory groupCategory = (GroupCategory) category;
                MainActivity mainActivity = this.activity;
                HashSet hiddenGroups = mainActivity.hiddenGroups;
                String name = groupCategory.name;
                N2.h_2.e(hiddenGroups, "<this>");
                // Builds a new set rather than mutating hiddenGroups, so setHiddenGroups gets a
                // fresh instance. Adding a name already present changes nothing.
                LinkedHashSet updated = new LinkedHashSet<>(B2.w_2.L(hiddenGroups.size() + 1));
                updated.addAll(hiddenGroups);
                updated.add(name);
                mainActivity.setHiddenGroups(updated);
                Toast.makeText(mainActivity, 2131820601, Toast.LENGTH_LONG).show();
                // The hidden group was open, so fall back to all channels
                if (N2.h_2.a(mainActivity.currentGroup, groupCategory)) {
                    ListRow rowMarker = new ListRow(0);
                    MainActivity.selectCategory(mainActivity, AllCategory.ALL, rowMarker, null, null, 28);
                }
                callback.b();
                break;
            default:
                GroupCategory groupCategory2 = (GroupCategory) category;
                MainActivity mainActivity2 = this.activity;
                Playlist playlist = mainActivity2.playlist;
                // Without a playlist nothing loads, but the callback still runs.
                if (playlist != null) {
                    T2.w_2.j(androidx.lifecycle.I_2.a(mainActivity2), null,
                            new LoadChannelsCoroutine(mainActivity2, playlist, groupCategory2, null), 3);
                }
                callback.b();
                break;
        }
        return unit;
    }
}
