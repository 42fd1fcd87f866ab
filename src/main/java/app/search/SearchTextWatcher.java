/*
 * Watches the search box and turns each finished edit into either the history view or a new
 * search. Only afterTextChanged acts. It first cancels the previous search job, so an older search
 * is cancelled before a newer one starts. It then stores the new job on the activity for the next
 * edit to cancel.
 */
package app.search;

import android.text.Editable;
import android.text.TextWatcher;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

import androidx.lifecycle.LifecycleOwnerKt;

import com.elrizo.tv.ui.search.SearchActivity;

import kotlin.text.StringsKt;

/**
 * Restarts the search on every edit and passes playlistId on to the search coroutine.
 */
public final class SearchTextWatcher implements TextWatcher {
    public final SearchActivity activity;
    public final long playlistId;

    public SearchTextWatcher(SearchActivity searchActivity, long playlistId) {
        this.activity = searchActivity;
        this.playlistId = playlistId;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        String text;
        SearchActivity searchActivity = this.activity;
        Job job = searchActivity.getSearchJob();
        if (job != null) {
            job.cancel(null);
        }
        String str = null;
        // A null Editable counts as empty text, and trimming means that space, a, b, space
        // searches for ab.
        if (editable != null && (text = editable.toString()) != null) {
            str = StringsKt.trim((CharSequence) text).toString();
        }
        if (str == null) {
            str = "";
        }
        // Queries shorter than two characters show the history instead of searching.
        if (str.length() < 2) {
            // For example, space, a, space trims to a, whose length is 1, so history is shown; an
            // empty box does the same.
            searchActivity.showHistory();
        } else {
            final String query = str;
            // The job runs in the activity's lifecycle scope, so it is also cancelled when the
            // activity is destroyed.
            searchActivity.setSearchJob(BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(searchActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> SearchDelayCoroutineKt.SearchDelayCoroutine(searchActivity, this.playlistId, query, continuation)));
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}
