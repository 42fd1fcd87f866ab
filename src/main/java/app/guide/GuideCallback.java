/*
 * Runs one of two guide actions, chosen by the kind given at construction, when it is handed a
 * Category: kind 0 applies the category to the host, and any other kind restores focus.
 */
package app.guide;

import app.ui.actions.Category;

public final class GuideCallback implements M2.l_2 {
    public final int kind;
    public final EpgController host;

    public GuideCallback(EpgController epgController, int i) {
        this.kind = i;
        this.host = epgController;
    }

    // Kind 0 applies a picked category; any other kind restores the focus.
    @Override
    public final Object a(Object obj) {
        int i = this.kind;
        // The cast happens for both kinds, so a non-Category argument fails before either branch
        // runs.
        Category category = (Category) obj;
        switch (i) {
            case 0:
                N2.h_2.e(category, "category");
                EpgController host = this.host;
                // The pending-focus flag is cleared before the new category load starts.
                host.focusPending = false;
                host.categoryLoader.load(category);
                break;
            default:
                N2.h_2.e(category, "it");
                this.host.restoreFocus();
                break;
        }
        return A2.h_2.a;
    }
}
