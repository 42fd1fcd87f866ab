package app.ui.actions;

import com.elrizo.tv.ui.main.MainActivity;

public final class ToggleAction implements M2.a_2 {

    public final MainActivity activity;
    public final Category item;
    public final boolean enabled;
    public final M2.a_2 callback;

    public ToggleAction(MainActivity mainActivity, Category category, boolean enabled, M2.a_2 callback) {
        this.activity = mainActivity;
        this.item = category;
        this.enabled = enabled;
        this.callback = callback;
    }

    @Override
    public final Object b() {
        // Passes the inverse of enabled, so each run flips the current state before notifying the
        // callback.
        this.activity.updateSortedAz(this.item, !this.enabled, true);
        this.callback.b();
        return A2.h_2.a;
    }
}
