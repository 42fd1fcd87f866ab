package app.database;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

import androidx.sqlite.db.SupportSQLiteStatement;

import kotlin.Unit;

import java.util.concurrent.Callable;

// Binds the id to a DAO's one-argument statement and executes it inside a transaction
public final class StatementRunner implements Callable {
   /**
    * Picks the owner's class: 0 ChannelDao, 1 ChannelOrderDao, 2 ClearOrderAction, 3 CategoryDao,
    * any other value ClearPlaylistAction. An owner of another class throws ClassCastException at
    * the cast.
    */
   public final int kind;
   public final long id;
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
            SharedSQLiteStatement statement = (DaoStatement)channelDao.deleteStatement;
            RoomDatabase database = (RoomDatabase)channelDao.roomDatabase;
            SupportSQLiteStatement compiled = statement.acquire();
            // Only index 1 is bound, so each owner's deleteStatement must have the id as its only
            // placeholder.
            compiled.bindLong(1, this.id);
            try {
               database.beginTransaction();
               try {
                  // setTransactionSuccessful runs only when the update returns without throwing; endTransaction runs
                  // either way.
                  compiled.executeUpdateDelete();
                  database.setTransactionSuccessful();
               } finally {
                  database.endTransaction();
               }
            } finally {
               // Runs even when beginTransaction or the execution throws, so the compiled statement
               // always goes back to release.
               statement.release(compiled);
            }
            return Unit.INSTANCE;
         }
         case 1: {
            ChannelOrderDao orderDao = (ChannelOrderDao)this.owner;
            SharedSQLiteStatement statement = (DaoStatement)orderDao.deleteStatement;
            RoomDatabase database = (RoomDatabase)orderDao.roomDatabase;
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
         case 2: {
            ClearOrderAction orderAction = (ClearOrderAction)this.owner;
            SharedSQLiteStatement statement = (DaoStatement)orderAction.deleteStatement;
            RoomDatabase database = (RoomDatabase)orderAction.roomDatabase;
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
         case 3: {
            CategoryDao categoryDao = (CategoryDao)this.owner;
            SharedSQLiteStatement statement = (DaoStatement)categoryDao.deleteStatement;
            RoomDatabase database = (RoomDatabase)categoryDao.roomDatabase;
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
         // Reached for every kind other than 0 to 3, including negative ones.
         default: {
            ClearPlaylistAction playlistAction = (ClearPlaylistAction)this.owner;
            SharedSQLiteStatement statement = (DaoStatement)playlistAction.deleteStatement;
            RoomDatabase database = (RoomDatabase)playlistAction.roomDatabase;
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
      }
   }
}
