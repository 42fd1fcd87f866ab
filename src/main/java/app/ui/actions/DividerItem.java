package app.ui.actions;

/**
 * The thin line that MenuPanel draws between groups of rows.
 */
public final class DividerItem implements MenuItem {

    public static final DividerItem INSTANCE = new DividerItem();

    private DividerItem() {
    }
}
