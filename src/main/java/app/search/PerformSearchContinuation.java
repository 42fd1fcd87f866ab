/*
 * Holds the state that SearchActivity.performSearch keeps across suspension: the saved activities,
 * values, item collections, the start, end and elapsed times, the resume result and the label.
 * invokeSuspend stores the resumed value and re-enters performSearch with this object.
 */
package app.search;

import com.elrizo.tv.ui.search.SearchActivity;

import java.util.Collection;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class PerformSearchContinuation extends ContinuationImpl {
    public SearchActivity activity;
    public Object value;
    public Collection items;
    public Collection pending;
    public Object value2;
    public SearchActivity activity2;
    public long start;
    public long end;
    public long elapsed;
    public Object result;
    /**
     * label tells performSearch at which point to continue.
     */
    public int label;
    public final SearchActivity receiver;

    public PerformSearchContinuation(SearchActivity searchActivity, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.receiver = searchActivity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks a resumed continuation.
        this.label |= Integer.MIN_VALUE;
        return this.receiver.performSearch(0L, null, this);
    }
}
