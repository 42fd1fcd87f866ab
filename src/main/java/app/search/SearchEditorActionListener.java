/*
 * Handles the search box's keyboard action: when the IME reports its search action, the activity
 * saves the current query text.
 */
package app.search;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.elrizo.tv.ui.search.SearchActivity;

import com.elrizo.tv.databinding.SearchBinding;

import kotlin.jvm.internal.Intrinsics;

public final class SearchEditorActionListener implements TextView.OnEditorActionListener {

    public final SearchActivity activity;

    public SearchEditorActionListener(SearchActivity searchActivity) {
        this.activity = searchActivity;
    }

    /**
     * Always returns false, so the default editor handling still runs after the save; other action
     * ids do nothing here.
     */
    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            SearchActivity searchActivity = this.activity;
            SearchBinding binding = searchActivity.binding;
            // The binding must be set before any editor action arrives, otherwise this throws
            // UninitializedPropertyAccessException.
            if (binding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            searchActivity.saveQuery(binding.queryInput.getText().toString());
        }
        return false;
    }
}
