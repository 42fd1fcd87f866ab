/*
 * A search row that carries a section title and is compared and hashed by that title alone.
 */
package app.search;

import kotlin.jvm.internal.Intrinsics;

public final class HeaderRow implements SearchRow {
    public final String title;

    /**
     * The title is not checked for null. With a null title, equals still works through areEqual,
     * but hashCode throws NullPointerException.
     */
    public HeaderRow(String title) {
        this.title = title;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof HeaderRow)) {
            return false;
        }
        HeaderRow headerRow = (HeaderRow) obj;
        if (!Intrinsics.areEqual(this.title, headerRow.title)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.title.hashCode();
    }

    @Override
    public final String toString() {
        return "Header(title=" + this.title + ")";
    }
}
