/*
 * Redraws the guide whenever offsetFlow changes while the activity is STARTED.
 */
package app.ui.actions

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.elrizo.tv.ui.main.MainActivity

internal suspend fun MainActivity.launchTimeOffset() {
    // Seeding with the current value avoids a redraw when collection starts on an unchanged
    // offset.
    var offsetSoFar = app.offsetFlow.value
    repeatOnLifecycle(Lifecycle.State.STARTED) {
        app.offsetFlow.collect { offset ->
            if (offset != offsetSoFar) {
                offsetSoFar = offset
                refreshGuide()
            }
        }
    }
}
