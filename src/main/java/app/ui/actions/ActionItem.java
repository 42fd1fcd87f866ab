/*
 * Immutable menu entry that pairs a label and icon resource with a Function0 to run, plus a flag
 * saying whether choosing it closes the menu. Value equality over all four fields lets identical
 * entries compare equal in lists.
 */
package app.ui.actions;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class ActionItem implements MenuItem {

    public final String text;
    public final int iconRes;
    public final boolean closeMenu;
    public final Function0 run;

    // Bits in defaultsMask mark parameters that take their default value
    public ActionItem(String text, int iconRes, Function0 run, int defaultsMask) {
        // Bit 2 forces the icon to 0, and bit 4 is the only way closeMenu becomes true. Example:
        // mask 6 gives icon 0 and closeMenu true, while mask 0 keeps iconRes and leaves closeMenu
        // false.
        int icon = (defaultsMask & 2) != 0 ? 0 : iconRes;
        boolean closes = (defaultsMask & 4) != 0;
        this.text = text;
        this.iconRes = icon;
        this.closeMenu = closes;
        this.run = run;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ActionItem)) {
            return false;
        }
        ActionItem item = (ActionItem) other;
        if (!Intrinsics.areEqual(text, item.text)) {
            return false;
        }
        if (iconRes != item.iconRes) {
            return false;
        }
        if (closeMenu != item.closeMenu) {
            return false;
        }
        if (!Intrinsics.areEqual(run, item.run)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int hash = ((text.hashCode() * 31 + iconRes) * 31 + (closeMenu ? 1231 : 1237)) * 31;
        return run.hashCode() + hash;
    }

    @Override
    public final String toString() {
        return "Action(text=" + text + ", icon=" + iconRes + ", closes=" + closeMenu + ", run=" + run + ")";
    }
}
