/*
 * Drives one RecyclerView in two modes, chosen by which public constructor is used: kind 0 shows
 * category rows from item_category, and kind 1 shows day rows from item_day_time. Callers assign
 * items, which must hold Category objects in kind 0 and DayEntry objects in kind 1, because
 * binding casts them unchecked. Each row gets focus, click and key listeners when its holder is
 * created, each built with this adapter and that holder.
 */
package app.ui.actions

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.guide.ColoredTextHolder
import app.guide.DayEntry
import app.guide.GuideKeyListener
import app.guide.adapter.ClickHandler
import app.guide.adapter.FocusChangeHandler
import app.guide.adapter.KeyHandler
import android.view.KeyEvent
import com.elrizo.tv.databinding.ItemCategoryBinding
import kotlin.jvm.internal.Ref
import com.elrizo.tv.R

/**
 * Callbacks are stored as Any and cast only where they are used, so a callback of the wrong shape
 * for the kind fails at runtime with a ClassCastException.
 */
class ContentAdapter private constructor(
    val kind: Int,
    val formatter: Any,
    val selectionListener: Any,
    val clickListener: Any,
    val holderSource: Any,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Callers replace the list wholesale, and nothing here notifies the RecyclerView, so callers
     * must signal changes themselves.
     */
    @JvmField
    var items: List<Any> = emptyList()

    /**
     * When the arguments match the day-mode function types exactly, Kotlin picks the more specific
     * overload below, so this constructor only gives kind 0 for other lambda shapes.
     */
    constructor(
        formatter: Function1<*, *>,
        selectionListener: Function1<*, *>,
        clickListener: Function1<*, *>,
        holderSource: Function2<*, *, *>,
    ) : this(0, formatter, selectionListener, clickListener, holderSource)

    /**
     * Label formatter, day focus, day choice and key arguments select day mode, kind 1.
     */
    constructor(
        formatter: (Long, Int) -> String,
        selectionListener: (Int) -> Unit,
        clickListener: (Int) -> Unit,
        holderSource: (Int, KeyEvent) -> Boolean,
    ) : this(1, formatter, selectionListener, clickListener, holderSource)

    /** Category mode: choosing a row; day mode leaves it unused (the label formatter). */
    @JvmField
    val onItemClicked: Any = formatter

    /** A row gaining focus: the category or the day position. */
    @JvmField
    val onItemFocused: Any = selectionListener

    /** Category mode: a long press; day mode: choosing a day. */
    @JvmField
    val onItemLongPressed: Any = clickListener

    /** Arrow keys of a row, given its position. */
    @JvmField
    val onItemKey: Any = holderSource

    /**
     * Matching goes by equals, so an equal but distinct instance is found. The result is -1 when
     * the category is absent.
     */
    fun indexOfCategory(category: Category): Int = items.indexOf(category)

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (kind) {
            0 -> {
                val h = holder as FrameViewHolder
                val c = items[position] as Category
                val resources = h.binding.root.resources
                // The four singleton categories get localized labels. A GroupCategory shows its
                // own name, and any other category falls back to its key.
                h.binding.categoryName.text = when (c) {
                    AllCategory.ALL -> resources.getString(R.string.category_all)
                    FavoritesCategory.FAVORITES -> resources.getString(R.string.category_favorites)
                    HistoryCategory.HISTORY -> resources.getString(R.string.category_history)
                    SearchCategory.SEARCH -> resources.getString(R.string.category_search)
                    is GroupCategory -> c.name
                    else -> c.key
                }
            }
            else -> {
                val h = holder as ColoredTextHolder
                val entry = items[position] as DayEntry
                // The formatter receives the entry's start and offset. Offset 0 is drawn in
                // primaryColors, and any other offset, such as 1, uses secondaryColors.
                h.textView.text = (formatter as (Long, Int) -> String)(entry.start, entry.offset)
                    as CharSequence
                h.textView.setTextColor(if (entry.offset == 0) h.primaryColors else h.secondaryColors)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (kind) {
        0 -> {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_category, parent, false)
            // This follows generated view binding: a layout without categoryName fails at once,
            // with the resource name in the message.
            val categoryName = view.findViewById<TextView>(R.id.categoryName)
                ?: throw NullPointerException(
                    "Missing required view with ID: " + view.resources.getResourceName(R.id.categoryName)
                )
            // The inflated root must be a FrameLayout, or the cast throws.
            FrameViewHolder(ItemCategoryBinding(view as FrameLayout, categoryName)).apply {
                val container = binding.root
                container.onFocusChangeListener =
                    FocusChangeHandler(this@ContentAdapter, 1, this@apply)
                container.setOnClickListener(
                    ClickHandler(
                        this@ContentAdapter,
                        2,
                        this@apply
                    )
                )
                // Each holder gets its own fresh BooleanRef, so the key handler's flag is never
                // shared between rows.
                container.setOnKeyListener(KeyHandler(this@apply, Ref.BooleanRef(), this@ContentAdapter,
                                        1))
            }
        }
        else -> {
            // The day layout's root must itself be a TextView, because the holder uses it directly
            // as its text.
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_day_time, parent, false) as TextView
            ColoredTextHolder(view).apply {
                view.onFocusChangeListener = FocusChangeHandler(this, 2, this@ContentAdapter)
                view.setOnClickListener(ClickHandler(this, 3, this@ContentAdapter))
                view.setOnKeyListener(
                    GuideKeyListener(
                        this,
                        this@ContentAdapter,
                        0
                    )
                )
            }
        }
    }
}
