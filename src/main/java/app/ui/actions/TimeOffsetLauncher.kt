package app.ui.actions

import com.elrizo.tv.ui.main.MainActivity

internal suspend fun MainActivity.launchTimeOffset() {
    // Seeded with the current value, so an unchanged first emission causes no refresh.
    var offsetSoFar = app.offsetFlow.value
    androidx.lifecycle.I_2.d(this@launchTimeOffset) {
        app.offsetFlow.collect { offset ->
            if (offset != offsetSoFar) {
                offsetSoFar = offset
                refreshGuide()
            }
        }
    }
}
