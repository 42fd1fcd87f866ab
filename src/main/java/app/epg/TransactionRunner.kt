package app.epg

/**
 * Runs a block of DAO calls in one database transaction: all of its writes land, or none.
 * RoomTransactionRunner implements it.
 */
interface TransactionRunner {
    suspend fun <R> runInTransaction(block: suspend () -> R): R
}
