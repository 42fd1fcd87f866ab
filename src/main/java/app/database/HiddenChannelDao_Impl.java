/*
 * Implements HiddenChannelDao on a Room database. Each suspend method wraps its work in a Callable
 * and hands it to CoroutinesRoom.execute, which runs it and resumes the continuation with the
 * result. getAll maps the rows of one playlist from a pooled RoomSQLiteQuery. insert and delete
 * run their adapters inside a transaction, so a list is stored or removed as a whole.
 * removeByPlaylist hands the playlist id to a StatementRunner. The constructor builds the adapters
 * and statements once, and all later calls share them.
 */
package app.database;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import app.data.model.HiddenChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * hidden_channels access: one row per hidden playlist, group and name.
 */
public final class HiddenChannelDao_Impl implements HiddenChannelDao {
   /**
    * Runs every query and opens the transactions that insert and delete use.
    */
   public final RoomDatabase roomDatabase;
   public final EntityInserter insertAdapter;
   public final EntityDeletionOrUpdateAdapter<HiddenChannel> deleteAdapter;
   public final DaoStatement deleteStatement;

   public HiddenChannelDao_Impl(RoomDatabase database) {
      this.roomDatabase = database;
      this.insertAdapter = new EntityInserter(database, 4);
      // Matches on all three columns, so deleting a HiddenChannel removes only the row with the
      // same playlist, group and name.
      this.deleteAdapter = new EntityDeletionOrUpdateAdapter<HiddenChannel>(database) {
         @Override
         protected String createQuery() {
            return "DELETE FROM `hidden_channels` WHERE `playlistId` = ? AND `groupTitle` = ? AND `name` = ?";
         }

         @Override
         protected void bind(SupportSQLiteStatement statement, HiddenChannel entity) {
            // The bind indexes follow the placeholder order in createQuery: playlistId first, then
            // groupTitle, then name.
            statement.bindLong(1, entity.playlistId);
            statement.bindString(2, entity.groupTitle);
            statement.bindString(3, entity.name);
         }
      };
      this.deleteStatement = new DaoStatement(database, 8);
   }

   @Override
   public Object getAll(long playlistId, Continuation<? super List<HiddenChannel>> continuation) {
      // The query comes from Room's shared pool with one argument slot, and the finally block
      // below hands it back.
      final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM hidden_channels WHERE playlistId = ?", 1);
      query.bindLong(1, playlistId);
      // The signal is passed to execute so that a cancelled coroutine can stop the read.
      CancellationSignal signal = DBUtil.createCancellationSignal();
      // false: this is a plain read, run outside a transaction.
      return CoroutinesRoom.execute(this.roomDatabase, false, signal, new Callable<List<HiddenChannel>>() {
         @Override
         public List<HiddenChannel> call() {
            Cursor cursor = DBUtil.query(roomDatabase, query, false, null);
            try {
               // Column indexes are looked up by name once, before the loop; getColumnIndexOrThrow
               // throws if a column is absent.
               int playlistIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "playlistId");
               int groupTitleColumn = CursorUtil.getColumnIndexOrThrow(cursor, "groupTitle");
               int nameColumn = CursorUtil.getColumnIndexOrThrow(cursor, "name");
               // Sized to the row count. A playlist with no hidden rows gives an empty list, not
               // null.
               List<HiddenChannel> hidden = new ArrayList<HiddenChannel>(cursor.getCount());
               while (cursor.moveToNext()) {
                  hidden.add(new HiddenChannel(cursor.getLong(playlistIdColumn), cursor.getString(groupTitleColumn), cursor.getString(nameColumn)));
               }
               return hidden;
            } finally {
               // The cursor is closed first and the query then goes back to the pool, even when
               // mapping a row throws.
               cursor.close();
               query.release();
            }
         }
      }, continuation);
   }

   @Override
   public Object insert(final List<HiddenChannel> hidden, Continuation<? super Unit> continuation) {
      return CoroutinesRoom.execute(this.roomDatabase, true, new Callable<Unit>() {
         @Override
         public Unit call() {
            // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls
            // back. For example, a failure on the third of three items leaves none of them stored.
            roomDatabase.beginTransaction();
            try {
               insertAdapter.insert(hidden);
               roomDatabase.setTransactionSuccessful();
               return Unit.INSTANCE;
            } finally {
               roomDatabase.endTransaction();
            }
         }
      }, continuation);
   }

   @Override
   public Object delete(final List<HiddenChannel> hidden, Continuation<? super Unit> continuation) {
      return CoroutinesRoom.execute(this.roomDatabase, true, new Callable<Unit>() {
         @Override
         public Unit call() {
            roomDatabase.beginTransaction();
            try {
               // Runs the delete once for each item, all inside this one transaction. An item with
               // no matching row deletes nothing.
               deleteAdapter.handleMultiple(hidden);
               roomDatabase.setTransactionSuccessful();
               return Unit.INSTANCE;
            } finally {
               roomDatabase.endTransaction();
            }
         }
      }, continuation);
   }

   @Override
   public Object removeByPlaylist(long playlistId, Continuation<? super Unit> continuation) {
      // true makes this a write call; the runner gets this dao and the playlist id.
      return CoroutinesRoom.execute(this.roomDatabase, true, new StatementRunner(this, playlistId, 3), continuation);
   }
}
