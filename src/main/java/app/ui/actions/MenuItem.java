package app.ui.actions;

/**
 * One row of the menu panel: a header, a divider or an action.
 */
public interface MenuItem {
}
