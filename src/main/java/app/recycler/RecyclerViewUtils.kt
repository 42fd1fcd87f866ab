package app.recycler

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.min

@JvmField
val rows = arrayOfNulls<Array<String>>(391)

// Focuses the item at pos if it is already roughly on screen; otherwise
// scrolls it into place first and focuses it afterwards.
fun RecyclerView.scrollToPositionAndFocus(pos: Int, rowHeight: Int) {
    if (pos < 0) return

    val holder = findViewHolderForAdapterPosition(pos)
    if (holder != null) {
        val v = holder.itemView
        
        // Up to half the row may be clipped past either padding edge and still count as on screen.
        // With height 100 and paddingTop 20, visibleTop is -30.
        val visibleTop = paddingTop + (v.height / -2)
        val visibleBottom = height - paddingBottom + (v.height / 2)

        if (v.top >= visibleTop && v.bottom <= visibleBottom) {
            v.requestFocus()
            return
        }
    }

    // This requires a LinearLayoutManager; any other layout manager throws ClassCastException.
    val lm = layoutManager as LinearLayoutManager
    
    lm.scrollToPositionWithOffset(pos, rowHeight)

    // Focus is deferred with post because the target's view may not be laid out until the scroll
    // completes.
    post { findViewHolderForAdapterPosition(pos)?.itemView?.requestFocus() }
}

fun RecyclerView.getFocusedPosition(): Int {
    val v = focusedChild?: return -1

    return getChildAdapterPosition(v)
}

// Notifies the adapter that its item count went from o to n.
fun RecyclerView.Adapter<*>.applyCountChange(o: Int, n:Int) {
    // With o=5 and n=8, items 0–4 change and 5–7 are inserted. With o=8 and n=5, items 0–4 change
    // and 5–7 are removed.
    val c = min(o, n)
    if (c > 0) notifyItemRangeChanged(0, c, null)
    if (n > o) notifyItemRangeInserted(o, n - o)
    else if (o> n) notifyItemRangeRemoved(n, o - n)
}

// Moves focus by whole screens of rows, keeping the focused row's offset.
fun RecyclerView.moveFocusByPages(pages: Int, rowHeight: Int) {
    val cur = getFocusedPosition()
    if (cur < 0) return

    val total = adapter?.itemCount?.takeIf { it> 0 } ?: 0
    // rowHeight is clamped to 1 to avoid division by zero. With height 1080 and rowHeight 120, one
    // page is 9 rows.
    val visible = (height / rowHeight.coerceAtLeast(1)).coerceAtLeast(1)
    
    val target = if (total <= 0) {
        -1
    } else {
        (cur + visible * pages).coerceIn(0, total - 1)
    }
    
    // Returns when the move is clamped back to the current row or the adapter is empty.
    if (target == cur || target < 0) return

    // This is the focused row's offset below the top padding, reused so the target lands at the
    // same spot on screen.
    val center = (focusedChild?.top?: paddingTop) - paddingTop
    
    (layoutManager as LinearLayoutManager).scrollToPositionWithOffset(target, center)
    
    post { findViewHolderForAdapterPosition(target)?.itemView?.requestFocus() }
}

object RecyclerViewUtils {
    @JvmStatic
    fun scrollToPositionAndFocus(list: RecyclerView, pos: Int, rowHeight: Int) = list.scrollToPositionAndFocus(pos, rowHeight)
}
