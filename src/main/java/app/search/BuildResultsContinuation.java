/*
 * Holds the state that SearchActivity.buildResults keeps while it is suspended: the saved
 * activity, the result list, the seen set, the timestamp, the resume result and the label.
 * invokeSuspend stores the resumed value and re-enters buildResults with this object.
 */
package app.search;

import com.elrizo.tv.ui.search.SearchActivity;

import java.util.List;
import java.util.Set;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class BuildResultsContinuation extends ContinuationImpl {
    public SearchActivity activity;
    public List results;
    public Set seen;
    public long timestamp;
    public Object result;
    public int label;
    public final SearchActivity receiver;

    public BuildResultsContinuation(SearchActivity searchActivity, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.receiver = searchActivity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks a resumed continuation.
        this.label |= Integer.MIN_VALUE;
        return this.receiver.buildResults(0L, null, 0L, null, this);
    }
}
