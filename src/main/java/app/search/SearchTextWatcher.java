package app.search;

import android.text.Editable;
import android.text.TextWatcher;

import coroutines.Futures;
import app.activation.Job;

import androidx.lifecycle.LifecycleOwnerKt;

import com.elrizo.tv.ui.search.SearchActivity;

import text.StringUtils;

/**
 * Restarts the search on every edit and passes delayMillis on to the search coroutine.
 */
public final class SearchTextWatcher implements TextWatcher {
    public final SearchActivity activity;
    public final long delayMillis;

    public SearchTextWatcher(SearchActivity searchActivity, long j) {
        this.activity = searchActivity;
        this.delayMillis = j;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        String text;
        SearchActivity searchActivity = this.activity;
        Job job = searchActivity.searchJob;
        // Cancels the running search first, so a slower earlier query cannot publish results after
        // a newer one.
        if (job != null) {
            job.cancel(null);
        }
        String str = null;
        if (editable != null && (text = editable.toString()) != null) {
            // Trimmed first, so "  a " counts as one character and shows the history.
            str = StringUtils.trim(text).toString();
        }
        if (str == null) {
            str = "";
        }
        // Queries shorter than two characters show the history instead of searching.
        if (str.length() < 2) {
            searchActivity.showHistory();
        } else {
            // Stored so the next edit can cancel this search.
            searchActivity.searchJob = Futures.launch(LifecycleOwnerKt.getLifecycleScope(searchActivity), null, new SearchQueryCoroutine(searchActivity, this.delayMillis, str, null), 3);
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}
