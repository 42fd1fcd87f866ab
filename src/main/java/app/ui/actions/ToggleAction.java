/*
 * Function0 for a category menu entry that flips its A-Z sort: it passes the opposite of enabled
 * to updateSortedAz, then runs the callback.
 */
package app.ui.actions;

import com.elrizo.tv.ui.main.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ToggleAction implements Function0 {

    public final MainActivity activity;
    public final Category item;
    public final boolean enabled;
    public final Function0 callback;

    public ToggleAction(MainActivity mainActivity, Category category, boolean enabled, Function0 callback) {
        this.activity = mainActivity;
        this.item = category;
        this.enabled = enabled;
        this.callback = callback;
    }

    @Override
    public final Object invoke() {
        // Example: enabled true requests false; the third argument is always true here.
        this.activity.updateSortedAz(this.item, !this.enabled, true);
        this.callback.invoke();
        return Unit.INSTANCE;
    }
}
