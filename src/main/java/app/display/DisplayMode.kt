package app.display

/** How the video fills the screen: stored by [value], per channel or for all. */
enum class DisplayMode(@JvmField val value: String) {
    NORMAL("normal");

    companion object helper {
        fun findByName(name: String?): DisplayMode? = entries.firstOrNull { it.value == name }
    }
}
