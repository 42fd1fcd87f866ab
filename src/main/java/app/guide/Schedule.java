package app.guide;

import java.util.List;

/** A channel's schedule as the guide lists it: day headers and shows, and where each day starts. */
public final class Schedule {
    public final List<ListItem> items;
    public final List<DayEntry> groups;

    public Schedule(List<ListItem> items, List<DayEntry> groups) {
        this.items = items;
        this.groups = groups;
    }
}
