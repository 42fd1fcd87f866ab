/*
 * Lists one channel's schedule as a flat mix of day header rows and programme rows. submit
 * replaces both that list and the day index, and it fixes the now and liveEnd values that binding
 * uses to mark rows live, ended or catch-up. findLiveIndex and positionOfDay turn the current time
 * or a day choice into a row position for the controller to scroll and focus. Row focus, click and
 * key events go to handler objects built with this adapter and the holder.
 */
package app.guide

import com.elrizo.tv.databinding.ItemProgrammeBinding
import app.guide.adapter.ClickHandler
import app.guide.adapter.FocusChangeHandler
import app.guide.adapter.KeyHandler
import app.recycler.applyCountChange
import androidx.core.content.ContextCompat
import kotlin.jvm.internal.Ref
import com.elrizo.tv.R
import app.data.model.Programme
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.text.DateFormat
import java.util.Date

class ScheduleAdapter(
    private val timeFormat: DateFormat,
    val labelFormatter: (Long, Int) -> String,
    val onDetails: (Programme) -> Unit,
    val onClick: (Programme) -> Unit,
    val onDescription: (Programme) -> Unit,
    val onKey: (Int, KeyEvent) -> Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Day headers and Show rows in display order; only submit replaces this list.
     */
    var items: List<ListItem> = emptyList()
        private set
    /**
     * One entry per day header, each with the header's position in items and its day offset.
     */
    var days: List<DayEntry> = emptyList()
        private set

    /**
     * Rows are judged against this snapshot from submit, not against the clock at bind time.
     */
    private var now = System.currentTimeMillis()

    /** Ended programmes starting at or after this time show the catch-up icon. */
    private var liveEnd = Long.MAX_VALUE

    override fun getItemCount() = items.size

    /**
     * Type 0 is a day header and type 1 is a programme row.
     */
    override fun getItemViewType(position: Int) = if (items[position] is Day) 0 else 1

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        if (viewType == 0)
            return LabelViewHolder(
                inflater.inflate(
                    R.layout.item_programme_header,
                    parent,
                    false
                ) as TextView
            )

        val view = inflater.inflate(R.layout.item_programme, parent, false)
        // missingId tracks the id being looked up, so the exception names the first view missing
        // from the layout.
        var missingId = R.id.catchup_icon
        val catchupIcon = view.findViewById<View>(R.id.catchup_icon) as ImageView?
        if (catchupIcon != null) {
            missingId = R.id.live_badge
            val liveBadge = view.findViewById<View>(R.id.live_badge) as TextView?
            if (liveBadge != null) {
                missingId = R.id.programme_time
                val time = view.findViewById<View>(R.id.programme_time) as TextView?
                if (time != null) {
                    missingId = R.id.programme_title
                    val title = view.findViewById<View>(R.id.programme_title) as TextView?
                    if (title != null) {
                        val itemBinding =
                            ItemProgrammeBinding(view as LinearLayout, catchupIcon, liveBadge, time, title)
                        return ShowViewHolder(itemBinding).apply {
                            val row = binding.root
                            // row and video are the same root view, so the focus, click and key
                            // listeners all sit on it.
                            val video = binding.root

                            row.setOnFocusChangeListener(
                                FocusChangeHandler(
                                    this@ScheduleAdapter,
                                    4,
                                    this
                                )
                            )
                            video.setOnClickListener(
                                ClickHandler(
                                    this@ScheduleAdapter,
                                    5,
                                    this
                                )
                            )

                            // A fresh BooleanRef per holder gives that row's key handler its own
                            // mutable flag.
                            val state = Ref.BooleanRef()
                            video.setOnKeyListener(
                                KeyHandler(
                                    this,
                                    state,
                                    this@ScheduleAdapter,
                                    2
                                )
                            )
                        }
                    }
                }
            }
        }
        throw NullPointerException(
            "Missing required view with ID: " + view.resources.getResourceName(missingId)
        )
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        when (val item = items[position]) {
            is Day -> {
                val label = (holder as LabelViewHolder).textView
                label.text = labelFormatter(
                    item.start,
                    item.offset
                )
            }
            is Show -> {
                val binding = (holder as ShowViewHolder).binding
                val programme = item.programme
                val start = programme.start
                val stop = programme.stop
                binding.time.text = timeFormat.format(Date(start))
                binding.title.text = programme.title
                // Live means start <= now < stop. Example: start 100 and stop 200 are live at 150
                // but ended at 200; a row that is neither live nor ended is upcoming.
                val live = now >= start && now < stop
                val ended = stop <= now
                binding.title.setTextColor(
                    ContextCompat.getColorStateList(
                        binding.root.context,
                        if (live) R.color.epg_programme_live
                        else if (ended) R.color.epg_programme_ended
                        else R.color.epg_programme_default
                    )
                )
                binding.liveBadge.visibility = if (live) View.VISIBLE else View.GONE
                // The icon shows only for an ended row with start >= liveEnd.
                binding.catchupIcon.visibility =
                    if (!ended || start < liveEnd) View.GONE else View.VISIBLE
            }
        }
    }

    /**
     * Returns the first Show whose stop is after now, which is live or upcoming. If every show has
     * ended it returns the last Show, and -1 if there is none.
     */
    fun findLiveIndex(): Int {
        var fallback = -1
        for (i in items.indices) {
            val item = items[i] as? Show ?: continue
            if (item.programme.stop > now)
                return i
            fallback = i
        }
        return fallback
    }

    /**
     * An unknown day index gives -1, and other days give the row after their header. For today it
     * gives the live row if that row is at or after the header. Example: header at 10 and live row
     * 14 gives 14, while live row 3 gives 11.
     */
    fun positionOfDay(index: Int): Int {
        val group = days.getOrNull(index) ?: return -1
        if (group.offset != 0) return group.itemIndex + 1
        val live = findLiveIndex()
        return if (live >= group.itemIndex) live else group.itemIndex + 1
    }

    fun getProgramme(position: Int) =
        (items.getOrNull(position) as? Show)?.programme

    fun submit(schedule: Schedule, now: Long, liveTo: Long) {
        // The old size is kept so applyCountChange can compare it with the new count.
        val size = items.size
        items = schedule.items
        days = schedule.groups
        this.now = now
        this.liveEnd = liveTo
        applyCountChange(size, items.size)
    }

    companion object {
        /**
         * Shared empty schedule that showChannels submits to clear the pane.
         */
        val EMPTY = Schedule(emptyList(), emptyList())
    }
}
