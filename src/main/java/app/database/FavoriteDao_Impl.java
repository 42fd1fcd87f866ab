/*
 * Runs the favorites table's queries as suspending Room calls on one RoomDatabase. getAll maps
 * rows to Favorite objects through a cursor; two entity inserters differ in how they treat a row
 * that already exists; the removals reuse one prepared statement. Every write is wrapped in its
 * own transaction, so a multi-row insert or delete commits as a whole or not at all.
 */
package app.database;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import app.data.model.Favorite;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * favorites access: one row per playlist, group and name, listed in the order they were added.
 */
public final class FavoriteDao_Impl implements FavoriteDao {
   public final RoomDatabase roomDatabase;
   public final EntityInserter insertAdapter;
   public final EntityInserter replaceAdapter;
   public final DaoStatement removeStatement;
   public final DaoStatement deleteStatement;

   public FavoriteDao_Impl(RoomDatabase database) {
      this.roomDatabase = database;
      // Built without a kind and used only by insert; replaceAdapter serves insertAll.
      this.insertAdapter = new EntityInserter(database);
      this.replaceAdapter = new EntityInserter(database, 2);
      // removeStatement serves both delete and deleteAll.
      this.removeStatement = new DaoStatement(database, 6);
      this.deleteStatement = new DaoStatement(database, 7);
   }

   @Override
   public Object getAll(long playlistId, Continuation<? super List<Favorite>> continuation) {
      // ORDER BY addedAt lists favorites oldest first; rows with equal timestamps come back in no
      // set order.
      final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM favorites WHERE playlistId = ? ORDER BY addedAt", 1);
      query.bindLong(1, playlistId);
      CancellationSignal signal = DBUtil.createCancellationSignal();
      return CoroutinesRoom.execute(this.roomDatabase, false, signal, new Callable<List<Favorite>>() {
         @Override
         public List<Favorite> call() {
            Cursor cursor = DBUtil.query(roomDatabase, query, false, null);
            try {
               // Columns are found by name, so the column order of SELECT * does not matter; a
               // missing column throws.
               int playlistIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "playlistId");
               int groupTitleColumn = CursorUtil.getColumnIndexOrThrow(cursor, "groupTitle");
               int nameColumn = CursorUtil.getColumnIndexOrThrow(cursor, "name");
               int addedAtColumn = CursorUtil.getColumnIndexOrThrow(cursor, "addedAt");
               List<Favorite> favorites = new ArrayList<Favorite>(cursor.getCount());
               while (cursor.moveToNext()) {
                  // addedAt is read as a long, like playlistId, so full millisecond values fit.
                  favorites.add(new Favorite(cursor.getLong(playlistIdColumn), cursor.getString(groupTitleColumn), cursor.getString(nameColumn), cursor.getLong(addedAtColumn)));
               }
               return favorites;
            } finally {
               // Closing the cursor and releasing the query in finally returns both even when
               // mapping a row throws.
               cursor.close();
               query.release();
            }
         }
      }, continuation);
   }

   @Override
   public Object insert(final Favorite favorite, Continuation<? super Unit> continuation) {
      return CoroutinesRoom.execute(this.roomDatabase, true, new Callable<Unit>() {
         @Override
         public Unit call() {
            // One row in its own transaction; if the insert throws, setTransactionSuccessful is
            // skipped and nothing is kept.
            roomDatabase.beginTransaction();
            try {
               insertAdapter.insert(favorite);
               roomDatabase.setTransactionSuccessful();
               return Unit.INSTANCE;
            } finally {
               roomDatabase.endTransaction();
            }
         }
      }, continuation);
   }

   @Override
   public Object insertAll(final List<Favorite> favorites, Continuation<? super Unit> continuation) {
      return CoroutinesRoom.execute(this.roomDatabase, true, new Callable<Unit>() {
         @Override
         public Unit call() {
            roomDatabase.beginTransaction();
            try {
               // Existing rows are matched on the table key of playlistId, groupTitle and name
               // that DatabaseMigration gives favorites, so a favorite already stored is replaced
               // rather than duplicated.
               replaceAdapter.insert(favorites);
               roomDatabase.setTransactionSuccessful();
               return Unit.INSTANCE;
            } finally {
               roomDatabase.endTransaction();
            }
         }
      }, continuation);
   }

   @Override
   public Object delete(final long playlistId, final String groupTitle, final String name, Continuation<? super Unit> continuation) {
      return CoroutinesRoom.execute(this.roomDatabase, true, new Callable<Unit>() {
         @Override
         public Unit call() {
            // The three placeholders take the key fields in order: playlistId, groupTitle, name.
            SupportSQLiteStatement statement = removeStatement.acquire();
            statement.bindLong(1, playlistId);
            statement.bindString(2, groupTitle);
            statement.bindString(3, name);
            try {
               roomDatabase.beginTransaction();
               try {
                  statement.executeUpdateDelete();
                  roomDatabase.setTransactionSuccessful();
               } finally {
                  roomDatabase.endTransaction();
               }
            } finally {
               // Released in the outer finally so the shared statement is handed back even when
               // the delete throws.
               removeStatement.release(statement);
            }
            return Unit.INSTANCE;
         }
      }, continuation);
   }

   @Override
   public Object deleteAll(final List<Favorite> favorites, Continuation<? super Unit> continuation) {
      return CoroutinesRoom.execute(this.roomDatabase, true, new Callable<Unit>() {
         @Override
         public Unit call() {
            // One statement, rebound for each favorite, all in one transaction.
            SupportSQLiteStatement statement = removeStatement.acquire();
            try {
               // If any delete throws, setTransactionSuccessful is skipped and endTransaction
               // rolls back the rows already removed; an empty list commits an empty transaction.
               roomDatabase.beginTransaction();
               try {
                  for (Favorite favorite : favorites) {
                     statement.bindLong(1, favorite.playlistId);
                     statement.bindString(2, favorite.groupTitle);
                     statement.bindString(3, favorite.name);
                     // All three placeholders are rebound for each favorite, so no values from the
                     // previous row carry over.
                     statement.executeUpdateDelete();
                  }
                  roomDatabase.setTransactionSuccessful();
               } finally {
                  roomDatabase.endTransaction();
               }
            } finally {
               removeStatement.release(statement);
            }
            return Unit.INSTANCE;
         }
      }, continuation);
   }

   @Override
   public Object removeByPlaylist(long playlistId, Continuation<? super Unit> continuation) {
      // Kind 2 selects this table's delete inside StatementRunner.
      return CoroutinesRoom.execute(this.roomDatabase, true, new StatementRunner(this, playlistId, 2), continuation);
   }
}
