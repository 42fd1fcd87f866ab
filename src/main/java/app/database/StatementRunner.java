/*
 * Runs one DAO's shared deleteStatement for a single long key and returns Unit.INSTANCE as the
 * Callable result. Every branch follows the same order: acquire the compiled statement, bind id at
 * index 1, open a transaction, execute, mark it successful, end it, then release the statement.
 * Only the class the owner is cast to, and so which dao's fields are read, differs between
 * branches.
 */
package app.database;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

import androidx.sqlite.db.SupportSQLiteStatement;

import kotlin.Unit;

import java.util.concurrent.Callable;

// Binds the id to a DAO's one-argument statement and executes it inside a transaction
public final class StatementRunner implements Callable {
   /**
    * Picks the owner's class: 0 ChannelDao, 1 ChannelOrderDao, 2 FavoriteDao_Impl, 3 HiddenChannelDao_Impl,
    * any other value PlaylistDao_Impl. An owner of another class throws ClassCastException at
    * the cast.
    */
   public final int kind;
   /**
    * Bound at index 1 in every branch; no other placeholder is bound.
    */
   public final long id;
   /**
    * Cast on each call according to kind; only its deleteStatement and roomDatabase fields are
    * used.
    */
   public final Object owner;

   public StatementRunner(Object owner, long id, int kind) {
      this.kind = kind;
      this.id = id;
      this.owner = owner;
   }

   @Override
   public final Object call() {
      switch (this.kind) {
         case 0: {
            ChannelDao channelDao = (ChannelDao)this.owner;
            // The statement object is shared by the dao; acquire returns a compiled statement that
            // must go back through release, which the outer finally does.
            SharedSQLiteStatement statement = channelDao.deleteStatement;
            RoomDatabase database = channelDao.roomDatabase;
            SupportSQLiteStatement compiled = statement.acquire();
            compiled.bindLong(1, this.id);
            try {
               database.beginTransaction();
               try {
                  // setTransactionSuccessful runs only when the update returns without throwing; endTransaction runs
                  // either way.
                  compiled.executeUpdateDelete();
                  database.setTransactionSuccessful();
               } finally {
                  // endTransaction without a prior setTransactionSuccessful rolls the transaction
                  // back, so a throwing update leaves no change behind.
                  database.endTransaction();
               }
            } finally {
               // Runs even when beginTransaction or the execution throws, so the compiled statement
               // always goes back to release.
               statement.release(compiled);
            }
            // The row count from executeUpdateDelete is discarded; callers only learn success or
            // an exception.
            return Unit.INSTANCE;
         }
         // Same sequence as kind 0, reading the fields of a ChannelOrderDao.
         case 1: {
            ChannelOrderDao orderDao = (ChannelOrderDao)this.owner;
            SharedSQLiteStatement statement = orderDao.deleteStatement;
            RoomDatabase database = orderDao.roomDatabase;
            SupportSQLiteStatement compiled = statement.acquire();
            compiled.bindLong(1, this.id);
            try {
               database.beginTransaction();
               try {
                  compiled.executeUpdateDelete();
                  database.setTransactionSuccessful();
               } finally {
                  database.endTransaction();
               }
            } finally {
               statement.release(compiled);
            }
            return Unit.INSTANCE;
         }
         // Same sequence, on a FavoriteDao_Impl's statement and database.
         case 2: {
            FavoriteDao_Impl favoriteDao = (FavoriteDao_Impl)this.owner;
            SharedSQLiteStatement statement = favoriteDao.deleteStatement;
            RoomDatabase database = favoriteDao.roomDatabase;
            SupportSQLiteStatement compiled = statement.acquire();
            compiled.bindLong(1, this.id);
            try {
               database.beginTransaction();
               try {
                  compiled.executeUpdateDelete();
                  database.setTransactionSuccessful();
               } finally {
                  database.endTransaction();
               }
            } finally {
               statement.release(compiled);
            }
            return Unit.INSTANCE;
         }
         // Same sequence, on a HiddenChannelDao_Impl's statement and database.
         case 3: {
            HiddenChannelDao_Impl hiddenChannelDao = (HiddenChannelDao_Impl)this.owner;
            SharedSQLiteStatement statement = hiddenChannelDao.deleteStatement;
            RoomDatabase database = hiddenChannelDao.roomDatabase;
            SupportSQLiteStatement compiled = statement.acquire();
            compiled.bindLong(1, this.id);
            try {
               database.beginTransaction();
               try {
                  compiled.executeUpdateDelete();
                  database.setTransactionSuccessful();
               } finally {
                  database.endTransaction();
               }
            } finally {
               statement.release(compiled);
            }
            return Unit.INSTANCE;
         }
         // Every kind other than 0 to 3, including negatives, is treated as a PlaylistDao_Impl.
         default: {
            PlaylistDao_Impl playlistDao = (PlaylistDao_Impl)this.owner;
            SharedSQLiteStatement statement = playlistDao.deleteStatement;
            RoomDatabase database = playlistDao.roomDatabase;
            SupportSQLiteStatement compiled = statement.acquire();
            compiled.bindLong(1, this.id);
            try {
               database.beginTransaction();
               try {
                  compiled.executeUpdateDelete();
                  database.setTransactionSuccessful();
               } finally {
                  // Rolls back here as well if executeUpdateDelete threw before success was
                  // marked.
                  database.endTransaction();
               }
            } finally {
               statement.release(compiled);
            }
            // Same Unit result as the other branches.
            return Unit.INSTANCE;
         }
      }
   }
}
