package app.epg

import androidx.room.RoomDatabase
import androidx.room.withTransaction

/**
 * Runs a block of DAO calls in one database transaction: all of its writes land, or none.
 */
class TransactionRunner(private val database: RoomDatabase) {
    suspend fun <R> runInTransaction(block: suspend () -> R): R = database.withTransaction(block)
}
