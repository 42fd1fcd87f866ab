package app.guide;

import java.util.List;

/** A channel's schedule as the guide lists it: day headers and shows, and where each day starts. */
public final class PlayerHolder {
    public final List<ListItem> items;
    public final List<DayEntry> groups;

    public PlayerHolder(List<ListItem> items, List<DayEntry> groups) {
        this.items = items;
        this.groups = groups;
    }
}
