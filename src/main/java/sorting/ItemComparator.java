package sorting;

import java.util.Comparator;

import app.data.model.Channel;

/**
 * Orders channels for SortedItemsCollector: kind 1 is A to Z by name, ignoring case.
 */
public final class ItemComparator implements Comparator<Object> {
    public final int kind;

    public ItemComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object first, Object second) {
        return String.CASE_INSENSITIVE_ORDER.compare(((Channel) first).name, ((Channel) second).name);
    }
}
