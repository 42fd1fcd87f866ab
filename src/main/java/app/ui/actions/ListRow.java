/*
 * RowMarker holding a row position, compared by value; MainActivityAction passes ListRow(0) to
 * selectCategory to start at the top.
 */
package app.ui.actions;

public final class ListRow implements RowMarker {

    public final int position;

    public ListRow(int position) {
        this.position = position;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ListRow)) {
            return false;
        }
        ListRow row = (ListRow) other;
        return position == row.position;
    }

    @Override
    public final int hashCode() {
        // The position itself serves as the hash, so equal rows hash equally.
        return position;
    }

    @Override
    public final String toString() {
        return "Row(position=" + position + ")";
    }
}
