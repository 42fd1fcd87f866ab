package app.recycler

import app.view.ViewTarget

/** Runs [callback] with the last value given to [load] once no other value follows for 300 ms. */
class DebouncedLoader<T>(val target: ViewTarget, val callback: (T) -> Unit) {
    var pending: T? = null

    val runnable = Runnable {
        val value = pending
        pending = null
        if (value != null) callback(value)
    }

    fun load(value: T) {
        pending = value
        target.view.removeCallbacks(runnable)
        target.view.postDelayed(runnable, 300L)
    }

    fun cancel() {
        pending = null
        target.view.removeCallbacks(runnable)
    }
}
