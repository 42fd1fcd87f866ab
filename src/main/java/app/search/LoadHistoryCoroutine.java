/*
 * A suspend block that reads the saved search queries from the history preferences. It also checks
 * whether any activity resolves the intent from createSpeechIntent, and returns both results as a
 * Pair of list and Boolean. The body never suspends, so invoke builds a fresh instance through
 * create for the same activity and runs it straight to its result.
 */
package app.search;

import android.content.SharedPreferences;

import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;

import kotlin.Pair;
import kotlin.Unit;

import com.elrizo.tv.ui.search.SearchActivity;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.List;

public final class LoadHistoryCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

    public final SearchActivity activity;

    public LoadHistoryCoroutine(SearchActivity searchActivity, Continuation continuation) {
        super(2, continuation);
        this.activity = searchActivity;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((LoadHistoryCoroutine) create(obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new LoadHistoryCoroutine(this.activity, continuation);
    }

    // Returns the last ten non-blank queries and whether speech input is available.
    @Override
    public final Object invokeSuspend(Object obj) {
        List list;
        Boolean bool;
        ResultKt.throwOnFailure(obj);
        SearchActivity searchActivity = this.activity;
        // The cast expects the history store's value to be a SearchPrefs.
        SharedPreferences prefs = ((SearchPrefs) searchActivity.getHistoryStore().getValue()).prefs;
        // Stored queries are joined with the record separator character.
        String stored = prefs.getString("queries", null);
        if (stored != null) {
            // Splitting keeps empty and blank pieces. For example, news, separator, space,
            // separator, sport gives three pieces, and the blank one is dropped below, which
            // leaves two queries.
            Iterable queries = StringsKt.split(stored, new String[]{"\u001e"}, false, 0);
            ArrayList arrayList = new ArrayList();
            for (Object query : queries) {
                if (!StringsKt.isBlank((String) query)) {
                    arrayList.add(query);
                }
            }
            // take keeps the first ten surviving entries in stored order, or all of them if there
            // are fewer.
            list = CollectionsKt.take(arrayList, 10);
        } else {
            list = null;
        }
        // A missing key gives an empty list rather than null.
        if (list == null) {
            list = EmptyList.INSTANCE;
        }
        // The flag is true only when the package manager resolves an activity for the intent.
        if (searchActivity.getPackageManager().resolveActivity(searchActivity.createSpeechIntent(), 0) != null) {
            bool = true;
        } else {
            bool = false;
        }
        return new Pair(list, bool);
    }
}
