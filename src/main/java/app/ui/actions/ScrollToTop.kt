package app.ui.actions

/** The reloaded channel list shows its first row. */
object ScrollToTop : RowMarker

/** The reloaded channel list selects the playing channel, or its first row. */
object ScrollToCurrent : RowMarker

/** The reloaded channel list selects no row itself: the caller of MainActivity.applySelection does. */
object SelectionOrigin : RowMarker
