/*
 * Implements PlaylistDao on Room. Reads map cursor rows to Playlist through readPlaylists. Each
 * update binds its arguments to a pooled DaoStatement and passes it to execute, which runs the
 * write in a transaction and then hands the statement back to its owner. getAll releases its query
 * after one read. getPlaylistsWithChannels keeps its query for a Flow that Room runs again when
 * the playlists table changes. insert returns the new row id. The type column holds the
 * PlaylistType constant's name: name() writes it and valueOf reads it back.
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

import app.data.model.Playlist;
import app.data.model.PlaylistType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

/**
 * playlists access. The type is stored as the PlaylistType constant's name.
 */
public final class PlaylistDao_Impl implements PlaylistDao {
   public final RoomDatabase roomDatabase;
   public final EntityInserter insertAdapter;
   /**
    * Each statement is acquired and bound by its method, then returned through execute once it has
    * run.
    */
   public final DaoStatement updateStatement;
   public final DaoStatement refreshedStatement;
   public final DaoStatement deleteStatement;
   public final DaoStatement epgUrlStatement;

   public PlaylistDao_Impl(RoomDatabase database) {
      this.roomDatabase = database;
      // Unlike the statements, the inserter is also given this dao.
      this.insertAdapter = new EntityInserter(this, database);
      this.updateStatement = new DaoStatement(database, 9);
      this.refreshedStatement = new DaoStatement(database, 10);
      this.deleteStatement = new DaoStatement(database, 11);
      this.epgUrlStatement = new DaoStatement(database, 12);
   }

   /** Reads every row of the cursor; release says whether the query is done with afterwards. */
   private List<Playlist> readPlaylists(RoomSQLiteQuery query, boolean release) {
      // false and null: the cursor is neither copied nor given a cancellation signal here.
      Cursor cursor = DBUtil.query(this.roomDatabase, query, false, null);
      try {
         int idColumn = CursorUtil.getColumnIndexOrThrow(cursor, "id");
         int nameColumn = CursorUtil.getColumnIndexOrThrow(cursor, "name");
         int typeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "type");
         int urlColumn = CursorUtil.getColumnIndexOrThrow(cursor, "url");
         int usernameColumn = CursorUtil.getColumnIndexOrThrow(cursor, "username");
         int passwordColumn = CursorUtil.getColumnIndexOrThrow(cursor, "password");
         int epgUrlColumn = CursorUtil.getColumnIndexOrThrow(cursor, "epgUrl");
         int lastRefreshedColumn = CursorUtil.getColumnIndexOrThrow(cursor, "lastRefreshed");
         // Sized to the row count, so an empty table gives an empty list.
         List<Playlist> playlists = new ArrayList<Playlist>(cursor.getCount());
         while (cursor.moveToNext()) {
            // username, password and epgUrl are checked with isNull and read as null; the other
            // columns are read directly. valueOf throws IllegalArgumentException when the stored
            // type text is not a constant name, which fails the whole read.
            playlists.add(new Playlist(
                  cursor.getLong(idColumn),
                  cursor.getString(nameColumn),
                  PlaylistType.valueOf(cursor.getString(typeColumn)),
                  cursor.getString(urlColumn),
                  cursor.isNull(usernameColumn) ? null : cursor.getString(usernameColumn),
                  cursor.isNull(passwordColumn) ? null : cursor.getString(passwordColumn),
                  cursor.isNull(epgUrlColumn) ? null : cursor.getString(epgUrlColumn),
                  cursor.getLong(lastRefreshedColumn)));
         }
         return playlists;
      } finally {
         // The cursor is always closed. The query goes back to the pool only when release is true,
         // so a Flow's query stays usable for its next run.
         cursor.close();
         if (release) {
            query.release();
         }
      }
   }

   @Override
   public Object getAll(Continuation<? super List<Playlist>> continuation) {
      // No arguments. ORDER BY id gives the same order as the Flow below.
      final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM playlists ORDER BY id", 0);
      CancellationSignal signal = DBUtil.createCancellationSignal();
      return CoroutinesRoom.execute(this.roomDatabase, false, signal, new Callable<List<Playlist>>() {
         @Override
         public List<Playlist> call() {
            // A one-shot read, so the query is released afterwards.
            return readPlaylists(query, true);
         }
      }, continuation);
   }

   @Override
   public Flow<List<Playlist>> getPlaylistsWithChannels() {
      // The flow runs the query again on every change to playlists, so the query is kept.
      final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM playlists ORDER BY id", 0);
      // Only the playlists table is observed. false runs each re-query outside a transaction.
      return CoroutinesRoom.createFlow(this.roomDatabase, false, new String[]{"playlists"}, new Callable<List<Playlist>>() {
         @Override
         public List<Playlist> call() {
            return readPlaylists(query, false);
         }
      });
   }

   @Override
   public Object insert(final Playlist playlist, Continuation<? super Long> continuation) {
      return CoroutinesRoom.execute(this.roomDatabase, true, new Callable<Long>() {
         @Override
         public Long call() {
            roomDatabase.beginTransaction();
            try {
               // The id of the inserted row is returned only after the transaction is marked
               // successful.
               long id = insertAdapter.insertAndReturnId(playlist);
               roomDatabase.setTransactionSuccessful();
               return id;
            } finally {
               roomDatabase.endTransaction();
            }
         }
      }, continuation);
   }

   /** Binds nothing itself: runs the bound statement in a transaction and hands it back. */
   private void execute(DaoStatement owner, SupportSQLiteStatement statement) {
      // The outer finally returns the statement to its owner even if the write throws, so the next
      // call can acquire it. The inner finally ends the transaction and rolls back when
      // setTransactionSuccessful was not reached.
      try {
         this.roomDatabase.beginTransaction();
         try {
            // The count of affected rows is not used. An id with no row changes nothing and raises
            // no error.
            statement.executeUpdateDelete();
            this.roomDatabase.setTransactionSuccessful();
         } finally {
            this.roomDatabase.endTransaction();
         }
      } finally {
         owner.release(statement);
      }
   }

   @Override
   public Object updatePlaylist(final String name, final PlaylistType type, final String url, final String username, final String password, final String epgUrl, final long id, Continuation<? super Unit> continuation) {
      return CoroutinesRoom.execute(this.roomDatabase, true, new Callable<Unit>() {
         @Override
         public Unit call() {
            SupportSQLiteStatement statement = updateStatement.acquire();
            statement.bindString(1, name);
            // Stored by constant name, the same text readPlaylists passes to valueOf.
            statement.bindString(2, type.name());
            statement.bindString(3, url);
            // Each nullable argument is bound as SQL NULL when it is null, and as text otherwise.
            if (username == null) {
               statement.bindNull(4);
            } else {
               statement.bindString(4, username);
            }
            if (password == null) {
               statement.bindNull(5);
            } else {
               statement.bindString(5, password);
            }
            if (epgUrl == null) {
               statement.bindNull(6);
            } else {
               statement.bindString(6, epgUrl);
            }
            // The id is bound last, at index 7, after the six values.
            statement.bindLong(7, id);
            // execute runs the bound statement and hands it back to updateStatement.
            execute(updateStatement, statement);
            return Unit.INSTANCE;
         }
      }, continuation);
   }

   @Override
   public Object updateEpgUrl(final long id, final String epgUrl, Continuation<? super Unit> continuation) {
      return CoroutinesRoom.execute(this.roomDatabase, true, new Callable<Unit>() {
         @Override
         public Unit call() {
            SupportSQLiteStatement statement = epgUrlStatement.acquire();
            // epgUrl is non-null here, so it is bound as text with no null check.
            statement.bindString(1, epgUrl);
            statement.bindLong(2, id);
            execute(epgUrlStatement, statement);
            return Unit.INSTANCE;
         }
      }, continuation);
   }

   @Override
   public Object updateLastRefreshed(final long lastRefreshed, final long id, Continuation<? super Unit> continuation) {
      return CoroutinesRoom.execute(this.roomDatabase, true, new Callable<Unit>() {
         @Override
         public Unit call() {
            SupportSQLiteStatement statement = refreshedStatement.acquire();
            // The new time goes at index 1 and the playlist id at index 2.
            statement.bindLong(1, lastRefreshed);
            statement.bindLong(2, id);
            execute(refreshedStatement, statement);
            return Unit.INSTANCE;
         }
      }, continuation);
   }

   @Override
   public Object removeById(long id, Continuation<? super Unit> continuation) {
      // true makes this a write call; the runner gets this dao and the playlist id.
      return CoroutinesRoom.execute(this.roomDatabase, true, new StatementRunner(this, id, 4), continuation);
   }
}
