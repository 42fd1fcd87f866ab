/*
 * A supplier bound to the search activity that returns one of two objects, chosen by kind. One is
 * the device's time format, which follows the user's locale and 12 or 24 hour setting. The other
 * is a SearchPrefs over the activity's search_history preferences.
 */
package app.search;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateFormat;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;

import com.elrizo.tv.ui.search.SearchActivity;

public final class SearchStoreFactory implements Function0<Object> {

    public final int kind;
    public final SearchActivity activity;

    public SearchStoreFactory(SearchActivity searchActivity, int kind) {
        this.kind = kind;
        this.activity = searchActivity;
    }

    // Kind 0 supplies the time format, any other kind the search history store.
    @Override
    public final Object invoke() {
        Context context = this.activity;
        switch (this.kind) {
            case 0:
                return DateFormat.getTimeFormat(context);
            default:
                // MODE_PRIVATE, so only this app can read the history file.
                SharedPreferences sharedPreferences = context.getSharedPreferences("search_history", Context.MODE_PRIVATE);
                Intrinsics.checkNotNullExpressionValue(sharedPreferences, "getSharedPreferences(...)");
                return new SearchPrefs(sharedPreferences);
        }
    }
}
