/*
 * Adapts TransactionRunner to Room by passing the suspending block and the caller's continuation
 * to RoomDatabaseKt.withTransaction on the database given at construction, returning the block's
 * result or a suspension marker.
 */
package app.epg;

import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

/**
 * Runs the block through Room's withTransaction, on the database's transaction thread.
 */
public final class RoomTransactionRunner implements TransactionRunner {
  public final RoomDatabase database;

  public RoomTransactionRunner(RoomDatabase database) {
    this.database = database;
  }

  @Override
  public <R> Object runInTransaction(Function1<? super Continuation<? super R>, ?> block, Continuation<? super R> continuation) {
    return RoomDatabaseKt.withTransaction(this.database, block, continuation);
  }
}
