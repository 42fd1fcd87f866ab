package app.view

import android.view.View

/** The view whose message queue delayed work is posted on. */
class ViewTarget(val view: View)
