/*
 * Runs one of two guide actions, chosen by the kind given at construction, when it is handed a
 * Category: kind 0 applies the category to the host, and any other kind restores focus.
 */
package app.guide;

import app.ui.actions.Category;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class GuideCallback implements Function1 {
    public final int kind;
    public final EpgController host;

    public GuideCallback(EpgController epgController, int i) {
        this.kind = i;
        this.host = epgController;
    }

    // Kind 0 applies a picked category; any other kind restores the focus.
    @Override
    public final Object invoke(Object obj) {
        int i = this.kind;
        // The cast happens for both kinds, so a non-Category argument fails before either branch
        // runs.
        Category category = (Category) obj;
        switch (i) {
            case 0:
                Intrinsics.checkNotNullParameter(category, "category");
                EpgController host = this.host;
                // The pending-focus flag is cleared before the new category load starts.
                host.focusPending = false;
                host.categoryLoader.load(category);
                break;
            default:
                Intrinsics.checkNotNullParameter(category, "it");
                this.host.closeGroups();
                break;
        }
        return Unit.INSTANCE;
    }
}
