package app.search

/** The row after the recent queries that only tells how to search; picking it does nothing. */
object NoAction : SearchRow {
    override fun toString(): String = "NoAction"
}
