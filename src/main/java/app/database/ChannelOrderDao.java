/*
 * Reads and writes the saved per-group channel positions as suspending Room calls on one
 * RoomDatabase. getOrders maps each row to a ChannelOrder through a cursor, saveOrders writes a
 * list through the entity inserter, and the two removals run prepared statements. Each write runs
 * in its own transaction, so a list of orders is saved whole or not at all.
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

import app.data.model.ChannelOrder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * channel_order access: one saved position per playlist, group and name.
 */
public final class ChannelOrderDao implements ChannelOrderQueries {
   public final RoomDatabase roomDatabase;
   public final EntityInserter insertAdapter;
   public final DaoStatement groupStatement;
   public final DaoStatement deleteStatement;

   public ChannelOrderDao(RoomDatabase database) {
      this.roomDatabase = database;
      this.insertAdapter = new EntityInserter(database, 1);
      this.groupStatement = new DaoStatement(database, 4);
      this.deleteStatement = new DaoStatement(database, 5);
   }

   @Override
   public Object getOrders(long playlistId, Continuation<? super List<ChannelOrder>> continuation) {
      // Sorting by group, then position, returns each group's channels together and in their saved
      // order.
      final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM channel_order WHERE playlistId = ? ORDER BY groupTitle, position", 1);
      query.bindLong(1, playlistId);
      CancellationSignal signal = DBUtil.createCancellationSignal();
      return CoroutinesRoom.execute(this.roomDatabase, false, signal, new Callable<List<ChannelOrder>>() {
         @Override
         public List<ChannelOrder> call() {
            // Columns are looked up by name, so SELECT * maps correctly whatever the column order
            // in the table; a missing column throws here.
            Cursor cursor = DBUtil.query(roomDatabase, query, false, null);
            try {
               int playlistIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "playlistId");
               int groupTitleColumn = CursorUtil.getColumnIndexOrThrow(cursor, "groupTitle");
               int nameColumn = CursorUtil.getColumnIndexOrThrow(cursor, "name");
               int positionColumn = CursorUtil.getColumnIndexOrThrow(cursor, "position");
               // Sized from the row count up front; no matching rows give an empty list, not null.
               List<ChannelOrder> orders = new ArrayList<ChannelOrder>(cursor.getCount());
               while (cursor.moveToNext()) {
                  orders.add(new ChannelOrder(cursor.getLong(playlistIdColumn), cursor.getString(groupTitleColumn), cursor.getString(nameColumn), cursor.getInt(positionColumn)));
               }
               return orders;
            } finally {
               // Closing the cursor and releasing the query in finally hands both back even when
               // building a ChannelOrder throws.
               cursor.close();
               query.release();
            }
         }
      }, continuation);
   }

   @Override
   public Object saveOrders(final List<ChannelOrder> orders, Continuation<? super Unit> continuation) {
      return CoroutinesRoom.execute(this.roomDatabase, true, new Callable<Unit>() {
         @Override
         public Unit call() {
            roomDatabase.beginTransaction();
            try {
               // All rows go in under one transaction; if any insert throws,
               // setTransactionSuccessful is skipped and none are kept. An empty list commits an
               // empty transaction.
               insertAdapter.insert(orders);
               roomDatabase.setTransactionSuccessful();
               return Unit.INSTANCE;
            } finally {
               roomDatabase.endTransaction();
            }
         }
      }, continuation);
   }

   @Override
   public Object removeGroup(final long playlistId, final String groupTitle, Continuation<? super Unit> continuation) {
      return CoroutinesRoom.execute(this.roomDatabase, true, new Callable<Unit>() {
         @Override
         public Unit call() {
            // playlistId and groupTitle fill the statement's two placeholders, and the outer
            // finally returns the shared statement even on failure.
            SupportSQLiteStatement statement = groupStatement.acquire();
            statement.bindLong(1, playlistId);
            statement.bindString(2, groupTitle);
            try {
               roomDatabase.beginTransaction();
               try {
                  statement.executeUpdateDelete();
                  roomDatabase.setTransactionSuccessful();
               } finally {
                  roomDatabase.endTransaction();
               }
            } finally {
               groupStatement.release(statement);
            }
            return Unit.INSTANCE;
         }
      }, continuation);
   }

   @Override
   public Object removeByPlaylist(long playlistId, Continuation<? super Unit> continuation) {
      // Kind 1 selects this table's delete inside StatementRunner.
      return CoroutinesRoom.execute(this.roomDatabase, true, new StatementRunner(this, playlistId, 1), continuation);
   }
}
