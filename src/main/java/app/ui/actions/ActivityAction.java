/*
 * Wraps a MainActivity and a Category in a Kotlin no-argument callback. Depending on the mode
 * field, invoke either selects the category or opens it in one of the ChannelListMode list modes.
 * Every branch returns Unit.INSTANCE, so the object works wherever a Function0 returning Unit is
 * expected.
 */
package app.ui.actions;

import com.elrizo.tv.ui.main.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import app.guide.adapter.ChannelListMode;

public final class ActivityAction implements Function0 {
    /**
     * Fixed at construction. Modes 0 and 1 both call selectCategory, 2 opens FAVORITES and 3 opens
     * VISIBILITY.
     */
    public final int mode;
    public final MainActivity activity;
    public final Category item;

    public ActivityAction(MainActivity mainActivity, Category category, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
        this.item = category;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0: {
                final MainActivity mainActivity = this.activity;
                final Category category = this.item;
                mainActivity.selectCategory(category);
                return Unit.INSTANCE;
            }

            case 1: {
                final MainActivity mainActivity = this.activity;
                final Category category = this.item;
                mainActivity.selectCategory(category);
                return Unit.INSTANCE;
            }

            case 2: {
                final MainActivity mainActivity = this.activity;
                final Category category = this.item;
                mainActivity.openInMode(category, ChannelListMode.FAVORITES);
                return Unit.INSTANCE;
            }

            case 3: {
                final MainActivity mainActivity = this.activity;
                final Category category = this.item;
                mainActivity.openInMode(category, ChannelListMode.VISIBILITY);
                return Unit.INSTANCE;
            }

            // Any mode other than 0 to 3 ends here and opens REORDER, including 4, 7 and negative
            // values such as -1.
            default: {
                final MainActivity mainActivity = this.activity;
                final Category category = this.item;
                mainActivity.openInMode(category, ChannelListMode.REORDER);
                return Unit.INSTANCE;
            }
        }
    }
}
