/*
 * A ViewModel that holds an ArrayStore cache, alongside a shared ResumeState factory built with 3.
 * When the model is cleared, a non-empty cache makes onCleared throw ClassCastException, and an
 * empty cache is reset to size zero.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModel;

import collection.ArrayStore;
import state.ResumeState;

public class CacheViewModel extends ViewModel {
    public static final ResumeState factory = new ResumeState(3);
    public final ArrayStore cache = new ArrayStore();

    @Override
    public final void onCleared() {
        ArrayStore store = this.cache;
        int i = store.size;
        // Any stored entry fails the cast to the expected type
        if (i > 0) {
            // If the first slot is null, getClass fails with NullPointerException before the
            // ClassCastException is reached.
            store.values[0].getClass();
            throw new ClassCastException();
        }
        Object[] objArr = store.values;
        for (int i2 = 0; i2 < i; i2++) {
            objArr[i2] = null;
        }
        store.size = 0;
    }
}
