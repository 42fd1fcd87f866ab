/*
 * A click handler attached to each item row, which passes the bound row to the adapter's listener.
 * kind is 0 when bindHeaderRow creates the handler and 1 when bindChannelRow does, and both
 * branches make the same call.
 */
package app.search;

import android.view.View;

public final class RowClickListener implements View.OnClickListener {

    public final SearchResultsAdapter adapter;
    public final int kind;
    public final SearchRow row;

    public RowClickListener(SearchResultsAdapter searchResultsAdapter, SearchRow searchRow, int kind) {
        this.kind = kind;
        this.adapter = searchResultsAdapter;
        this.row = searchRow;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                this.adapter.listener.invoke(this.row);
                return;
            default:
                this.adapter.listener.invoke(this.row);
                return;
        }
    }
}
