package app.guide

import android.content.Context
import android.view.ViewStub
import androidx.recyclerview.widget.RecyclerView
import app.ui.actions.Category
import app.ui.actions.ContentAdapter
import com.elrizo.tv.ui.main.MainActivity

/**
 * Stand-in of the guide overlay (EpgController.kt, out of the build until the guide issue joins
 * it): only the members that KeyDispatcher's guide cases and the main screen call. Nothing makes
 * one yet, so MainActivity.channelPanel stays null.
 */
abstract class EpgController {
    @JvmField
    var visible = false
    abstract val binding: Binding
    abstract val host: Host
    abstract val context: Context
    abstract var groupList: RecyclerView?
    abstract var groupAdapter: ContentAdapter?
    abstract val selectedCategory: Category?
    abstract val groupRowHeight: Int
    abstract val channelRowHeight: Int
    abstract val channelAdapter: ContentAdapter
    abstract val scheduleAdapter: Schedule
    abstract val scheduleOffset: Int
    abstract val lastFocusedChannel: Int
    abstract val currentChannel: Int
    abstract val dayList: RecyclerView?
    abstract fun hideOverlay()
    abstract fun selectCategory(category: Category)
    abstract fun previewCategory(category: Category)
    abstract fun openCategoryOptions(category: Category)
    abstract fun setSection(section: GuideSection)
    abstract fun focusSchedule()
    abstract fun closeGroups()
    abstract fun selectTime(time: Long, position: Int)

    interface Binding {
        val groupListStub: ViewStub
        val guideChannelList: RecyclerView
        val scheduleList: RecyclerView
    }

    interface Host {
        val activity: MainActivity
    }

    interface Schedule {
        val days: List<Day>
        fun positionOfDay(day: Int): Int
    }

    interface Day {
        val offset: Int
    }
}
