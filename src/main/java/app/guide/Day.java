/*
 * List item carrying a day's start time and offset; two days are equal when both fields match.
 */
package app.guide;

public final class Day implements ListItem {
    public final long start;
    public final int offset;

    /**
     * The parameter order (offset, start) is the reverse of the field order, so callers must pass
     * the offset first.
     */
    public Day(int offset, long start) {
        this.start = start;
        this.offset = offset;
    }

    public final boolean equals(Object other) {
        return this == other || (other instanceof Day && this.start == ((Day) other).start && this.offset == ((Day) other).offset);
    }

    public final int hashCode() {
        long j = this.start;
        // For example, start 0 and offset 3 give a hash of 0 * 31 + 3 = 3.
        return (((int) (j ^ (j >>> 32))) * 31) + this.offset;
    }

    public final String toString() {
        return "Day(start=" + this.start + ", offset=" + this.offset + ")";
    }
}
