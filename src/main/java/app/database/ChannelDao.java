/*
 * Runs the channel table's Room queries as suspending calls. Reads go through query, which hands
 * the SQL and a row-mapping kind to a QueryRunner and executes it through CoroutinesRoom with a
 * cancellation signal. Writes run their prepared statements or the insert adapter inside explicit
 * transactions. Replacing a playlist's channels is a coroutine state machine, runForPlaylist, that
 * first deletes the playlist's rows and then inserts each batch, resuming where it left off after
 * every suspension. The statements and adapter are built once per DAO over the same RoomDatabase.
 */
package app.database;

import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import app.data.model.Channel;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.sequences.Sequence;

/**
 * Channel table access. Queries run through QueryRunner with the kind that maps their rows; the
 * positional kinds select the sixteen columns in table order.
 */
public final class ChannelDao implements ChannelQueries {
   /**
    * Shared by every positional query, so adding or reordering a column here changes them all at
    * once.
    */
   private static final String COLUMNS = "SELECT id, playlistId, name, streamUrl, groupTitle, logoUrl, tvgId, sortOrder, favorite, searchName, catchupDays, catchupType, catchupSource, channelKey, userOrder, number FROM channels";

   public final RoomDatabase roomDatabase;
   public final EntityInserter insertAdapter;
   public final DaoStatement orderStatement;
   public final DaoStatement resetOrderStatement;
   public final DaoStatement deleteStatement;

   public ChannelDao(RoomDatabase database) {
      this.roomDatabase = database;
      this.insertAdapter = new EntityInserter(database, 0);
      this.orderStatement = new DaoStatement(database, 1);
      this.resetOrderStatement = new DaoStatement(database, 2);
      this.deleteStatement = new DaoStatement(database, 3);
   }

   /**
    * false runs the read outside a transaction; the signal lets a cancelled coroutine stop the
    * running query.
    */
   private Object query(RoomSQLiteQuery query, int kind, Continuation continuation) {
      CancellationSignal signal = DBUtil.createCancellationSignal();
      return CoroutinesRoom.execute(this.roomDatabase, false, signal, new QueryRunner(this, query, kind), continuation);
   }

   @Override
   public Object getChannels(long playlistId, Continuation<? super List<Channel>> continuation) {
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire(COLUMNS + " WHERE playlistId = ? ORDER BY sortOrder", 1);
      query.bindLong(1, playlistId);
      return query(query, 1, continuation);
   }

   @Override
   public Object getChannelsByGroup(long playlistId, String groupTitle, Continuation<? super List<Channel>> continuation) {
      // userOrder comes first so manually placed channels lead; channels with equal userOrder fall
      // back to playlist order.
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire(COLUMNS + " WHERE playlistId = ? AND groupTitle = ? ORDER BY userOrder, sortOrder", 2);
      query.bindLong(1, playlistId);
      query.bindString(2, groupTitle);
      return query(query, 2, continuation);
   }

   @Override
   public Object getGroupTitles(long playlistId, Continuation<? super List<String>> continuation) {
      // Groups come in the order of their first channel in the playlist.
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT groupTitle FROM channels WHERE playlistId = ? GROUP BY groupTitle ORDER BY MIN(sortOrder)", 1);
      query.bindLong(1, playlistId);
      return query(query, 0, continuation);
   }

   @Override
   public Object searchChannelsPartial(long playlistId, String name, int limit, Continuation<? super List<Channel>> continuation) {
      // The name is bound rather than spliced into the SQL, and the pattern matches it anywhere in
      // searchName: searching "news" finds any searchName containing "news". LIMIT caps the rows
      // returned.
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire(COLUMNS + " WHERE playlistId = ? AND searchName LIKE '%' || ? || '%' ORDER BY sortOrder LIMIT ?", 3);
      query.bindLong(1, playlistId);
      query.bindString(2, name);
      query.bindLong(3, limit);
      return query(query, 3, continuation);
   }

   @Override
   public Object channelListByNumber(long playlistId, int number, int limit, Continuation<? super List<Channel>> continuation) {
      // Exact channel-number match in playlist order, capped at limit rows.
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire(COLUMNS + " WHERE playlistId = ? AND number = ? ORDER BY sortOrder LIMIT ?", 3);
      query.bindLong(1, playlistId);
      query.bindLong(2, number);
      query.bindLong(3, limit);
      return query(query, 4, continuation);
   }

   @Override
   public Object getChannelsByKeys(long playlistId, List<String> keys, Continuation<? super List<Channel>> continuation) {
      // The IN list is built at runtime because its length depends on keys: three keys give "IN
      // (?,?,?)" and a query holding four arguments.
      StringBuilder sql = StringUtil.newStringBuilder();
      sql.append("SELECT * FROM channels WHERE playlistId = ? AND channelKey IN (");
      StringUtil.appendPlaceholders(sql, keys.size());
      sql.append(")");
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql.toString(), keys.size() + 1);
      query.bindLong(1, playlistId);
      // Placeholder 1 holds playlistId, so the keys take placeholders 2 through keys.size() + 1.
      int index = 2;
      for (String key : keys) {
         query.bindString(index, key);
         index++;
      }
      return query(query, 5, continuation);
   }

   @Override
   public Object getChannelsByTvgIds(long playlistId, List<String> tvgIds, Continuation<? super List<Channel>> continuation) {
      StringBuilder sql = StringUtil.newStringBuilder();
      sql.append(COLUMNS);
      sql.append(" WHERE playlistId = ? AND tvgId IN (");
      StringUtil.appendPlaceholders(sql, tvgIds.size());
      sql.append(") ORDER BY sortOrder");
      // Same layout as getChannelsByKeys: one argument for the playlist plus one per tvg id, bound
      // from index 2.
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql.toString(), tvgIds.size() + 1);
      query.bindLong(1, playlistId);
      int index = 2;
      for (String tvgId : tvgIds) {
         query.bindString(index, tvgId);
         index++;
      }
      return query(query, 6, continuation);
   }

   @Override
   public Object getDistinctTvgIdsOnce(Continuation<? super List<String>> continuation) {
      // Takes no arguments and spans all playlists; null and empty tvg ids are left out, and
      // DISTINCT returns each id once.
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT DISTINCT tvgId FROM channels WHERE tvgId IS NOT NULL AND tvgId != ''", 0);
      return query(query, 7, continuation);
   }

   @Override
   public Object insertBatches(long playlistId, Sequence<? extends List<Channel>> batches, Continuation<? super Unit> continuation) {
      // The delete and every insert share one Room transaction, so a failure in any batch also
      // rolls back the delete and the old channels stay.
      return RoomDatabaseKt.withTransaction(this.roomDatabase, new DaoCallBlock(this, playlistId, batches), continuation);
   }

   /**
    * Body of insertBatches, run inside the transaction: removes the playlist's channels, then
    * inserts each batch. Resumes from DaoContinuation after each suspended call.
    */
   public static Object runForPlaylist(ChannelDao dao, long playlistId, Sequence batches, Continuation completion) {
      DaoContinuation state;
      // A DaoContinuation whose label carries the sign bit is a resumption of this same call;
      // clearing the bit recovers the step number. Any other continuation means a first call,
      // which gets a fresh state wrapping the caller's completion.
      if (completion instanceof DaoContinuation && (((DaoContinuation)completion).label & Integer.MIN_VALUE) != 0) {
         state = (DaoContinuation)completion;
         state.label -= Integer.MIN_VALUE;
      } else {
         state = new DaoContinuation(dao, completion);
      }

      Object result = state.result;
      Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
      Iterator iterator;
      // Label 0 is the first entry, 1 a resumption after removeByPlaylist, 2 a resumption after an
      // insertAll; each case first rethrows any failure the suspended call delivered.
      switch (state.label) {
         case 0:
            ResultKt.throwOnFailure(result);
            // Locals are lost when the call suspends, so the DAO and the sequence are saved, and
            // label 1 tells the resumption where to continue.
            state.savedDao = dao;
            state.savedValue = batches;
            state.label = 1;
            if (dao.removeByPlaylist(playlistId, state) == suspended) {
               return suspended;
            }
            iterator = batches.iterator();
            break;
         case 1:
            ResultKt.throwOnFailure(result);
            dao = state.savedDao;
            // After the delete resumes, iteration starts from the saved sequence; playlistId is no
            // longer needed.
            iterator = ((Sequence)state.savedValue).iterator();
            break;
         case 2:
            ResultKt.throwOnFailure(result);
            dao = state.savedDao;
            iterator = (Iterator)state.savedValue;
            break;
         default:
            throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
      }

      // Example with two batches and every call suspending: label 0 deletes; the resume at 1
      // inserts batch one and suspends at label 2; the resume at 2 inserts batch two; the next
      // resume at 2 finds nothing left and returns Unit. An empty sequence only deletes.
      while (iterator.hasNext()) {
         List batch = (List)iterator.next();
         state.savedDao = dao;
         // The iterator itself is saved, not the sequence, so a resumption continues after the
         // last inserted batch instead of starting over.
         state.savedValue = iterator;
         state.label = 2;
         if (dao.insertAll(batch, state) == suspended) {
            return suspended;
         }
      }
      return Unit.INSTANCE;
   }

   public Object insertAll(final List<Channel> channels, Continuation<? super Unit> continuation) {
      // true runs the Callable on Room's transaction executor; the begin/end pair makes the batch
      // commit as a whole, and if insert throws, endTransaction runs without
      // setTransactionSuccessful and rolls the batch back.
      return CoroutinesRoom.execute(this.roomDatabase, true, new Callable<Unit>() {
         @Override
         public Unit call() {
            roomDatabase.beginTransaction();
            try {
               insertAdapter.insert(channels);
               roomDatabase.setTransactionSuccessful();
               return Unit.INSTANCE;
            } finally {
               roomDatabase.endTransaction();
            }
         }
      }, continuation);
   }

   @Override
   public Object resetGroupOrder(final long playlistId, final String groupTitle, Continuation<? super Unit> continuation) {
      return CoroutinesRoom.execute(this.roomDatabase, true, new Callable<Unit>() {
         @Override
         public Unit call() {
            // The prepared statement is shared by calls, so it is acquired per call; playlistId
            // and groupTitle fill its two placeholders in that order.
            SupportSQLiteStatement statement = resetOrderStatement.acquire();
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
               // Released in the outer finally so the shared statement is handed back even when
               // the update throws.
               resetOrderStatement.release(statement);
            }
            return Unit.INSTANCE;
         }
      }, continuation);
   }

   @Override
   public Object updateOrder(final int userOrder, final long id, Continuation<? super Unit> continuation) {
      return CoroutinesRoom.execute(this.roomDatabase, true, new Callable<Unit>() {
         @Override
         public Unit call() {
            SupportSQLiteStatement statement = orderStatement.acquire();
            // Bound in the order the parameters arrive: userOrder to placeholder 1, id to
            // placeholder 2.
            statement.bindLong(1, userOrder);
            statement.bindLong(2, id);
            try {
               roomDatabase.beginTransaction();
               try {
                  statement.executeUpdateDelete();
                  roomDatabase.setTransactionSuccessful();
               } finally {
                  roomDatabase.endTransaction();
               }
            } finally {
               orderStatement.release(statement);
            }
            return Unit.INSTANCE;
         }
      }, continuation);
   }

   @Override
   public Object removeByPlaylist(long playlistId, Continuation<? super Unit> continuation) {
      // Kind 0 selects this DAO's delete inside StatementRunner; ChannelOrderDao and
      // FavoriteDao_Impl pass 1 and 2 for theirs.
      return CoroutinesRoom.execute(this.roomDatabase, true, new StatementRunner(this, playlistId, 0), continuation);
   }
}
