package app.ui.focus

import androidx.recyclerview.widget.RecyclerView

/** Focuses row [position] of [list] once it is laid out, trying again up to [tries] times, then runs [after]. */
class FocusWhenReady(
    private val position: Int,
    private val tries: Int,
    private val list: RecyclerView,
    private val after: () -> Unit
) : Runnable {
    override fun run() {
        val holder = list.findViewHolderForAdapterPosition(position)
        if (holder != null) {
            holder.itemView.requestFocus()
            after()
        } else if (tries > 0) {
            list.post(FocusWhenReady(position, tries - 1, list, after))
        }
    }
}
