/*
 * Immutable value holding a start time, an offset and an item index. Equality compares all three
 * fields, and the hash is built from the same fields, so equal entries always hash alike.
 */
package app.guide;

public final class DayEntry {
    public final long start;
    public final int offset;
    public final int itemIndex;

    public DayEntry(long start, int offset, int itemIndex) {
        this.start = start;
        this.offset = offset;
        this.itemIndex = itemIndex;
    }

    public final boolean equals(Object other) {
        return this == other || (other instanceof DayEntry && this.start == ((DayEntry) other).start && this.offset == ((DayEntry) other).offset && this.itemIndex == ((DayEntry) other).itemIndex);
    }

    public final int hashCode() {
        long j = this.start;
        // The long is folded into an int by XOR-ing its two halves, then combined with multipliers
        // of 31; for example start 0, offset 1 and itemIndex 2 give (0 * 31 + 1) * 31 + 2 = 33.
        return ((((int) (j ^ (j >>> 32))) * 31) + this.offset) * 31 + this.itemIndex;
    }

    public final String toString() {
        return "DayEntry(start=" + this.start + ", offset=" + this.offset + ", itemIndex=" + this.itemIndex + ")";
    }
}
