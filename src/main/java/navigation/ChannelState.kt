package navigation

/** A Left press on the channel list: whether its release opens the menu, and what it does. */
class ChannelState {
    /** Set by a first Left press on a live programme: the release then opens the menu. */
    var openMenuOnRelease = false

    companion object {
        const val NONE = 0
        const val STEP_BACK = 1
        const val OPEN_MENU = 2
    }
}
