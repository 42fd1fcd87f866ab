/*
 * A search row for a previously saved query. It is compared, hashed and printed by the query
 * string alone.
 */
package app.search;

import kotlin.jvm.internal.Intrinsics;

public final class RecentQueryRow implements SearchRow {
    public final String query;

    public RecentQueryRow(String query) {
        // A null query throws here, so hashCode can call query.hashCode without a check.
        Intrinsics.checkNotNullParameter(query, "query");
        this.query = query;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RecentQueryRow)) {
            return false;
        }
        RecentQueryRow recentQueryRow = (RecentQueryRow) obj;
        if (!Intrinsics.areEqual(this.query, recentQueryRow.query)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.query.hashCode();
    }

    @Override
    public final String toString() {
        return "Recent(query=" + this.query + ")";
    }
}
