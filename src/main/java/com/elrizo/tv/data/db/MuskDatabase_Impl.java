/*
 * Implements the database declared by MuskDatabase on Room: it opens the SQLite file through a
 * framework open helper, lists the five tables the invalidation tracker watches, and creates each
 * DAO lazily on first request. SchemaDelegate calls back into onCreated and onOpened as the file
 * is created and opened. clearAllTables empties all five tables in one transaction and then
 * compacts the file.
 */
package com.elrizo.tv.data.db;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelper;

import app.database.HiddenChannelDao_Impl;
import app.database.ChannelDao;
import app.database.ChannelOrderDao;
import app.database.FavoriteDao_Impl;
import app.database.PlaylistDao_Impl;

import app.schema.SchemaDelegate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class MuskDatabase_Impl extends MuskDatabase {
  /**
   * Each DAO field starts null and is filled once by its accessor; volatile makes a DAO assigned
   * under the lock visible to threads reading it on the unlocked fast path.
   */
  public volatile PlaylistDao_Impl playlistDao;

  public volatile ChannelDao channelDao;

  public volatile FavoriteDao_Impl favoriteDao;

  public volatile HiddenChannelDao_Impl hiddenChannelDao;

  public volatile ChannelOrderDao channelOrderDao;

  /**
   * Opens the file elrizo.db with the context taken from config.context; SchemaDelegate is given this
   * database.
   */
  @Override
  public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // RoomOpenHelper wraps the schema delegate and becomes the callback of the framework helper
    // built below.
    final RoomOpenHelper _supportSQLiteOpenHelperCallback = new RoomOpenHelper(config, new SchemaDelegate(this), "335114309cf41d03c9b2301e1180df98");
    final Context context = config.context;
    return new FrameworkSQLiteOpenHelper(context, "elrizo.db", _supportSQLiteOpenHelperCallback);
  }

  @Override
  public final InvalidationTracker createInvalidationTracker() {
    // No shadow tables or views are registered, so the tracker follows only the five tables named
    // below; a table left out of that list would change without notifying observers.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "playlists","channels","favorites","hidden_channels","channel_order");
  }

  @Override
  public final Map getRequiredTypeConverters() {
    // Every DAO maps to an empty list, so none of them needs a type converter.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(PlaylistDao_Impl.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(ChannelDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(FavoriteDao_Impl.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(HiddenChannelDao_Impl.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(ChannelOrderDao.class, Collections.<Class<?>>emptyList());
    return _typeConvertersMap;
  }

  @Override
  public final Set getRequiredAutoMigrationSpecs() {
    // No auto-migration specs or auto migrations are supplied, so no upgrade step comes from auto
    // migration.
    final HashSet<Class<?>> _autoMigrationSpecsSet = new HashSet<Class<?>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public final List getAutoMigrations(Map autoMigrationSpecsMap) {
    return new ArrayList<>();
  }

  @Override
  public void clearAllTables() {
    // Room throws here when called on the main thread unless main-thread queries were allowed, so
    // run this from a background thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All five deletes share one transaction, so a failure part-way leaves every table as it
      // was.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `playlists`");
      _db.execSQL("DELETE FROM `channels`");
      _db.execSQL("DELETE FROM `favorites`");
      _db.execSQL("DELETE FROM `hidden_channels`");
      _db.execSQL("DELETE FROM `channel_order`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction commits if setTransactionSuccessful ran and rolls back otherwise; the WAL
      // is then checkpointed in either case.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so compaction is skipped while an outer
      // transaction is still open on this connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Called by SchemaDelegate after the tables of a new file are created: tells the callbacks.
   */
  public final void onCreated(SupportSQLiteDatabase db) {
    if (mCallbacks != null) {
      for (RoomDatabase.Callback _callback : mCallbacks) {
        _callback.onCreate(db);
      }
    }
  }

  /**
   * Called by SchemaDelegate when the file is open: keeps it, starts the invalidation tracker and
   * tells the callbacks.
   */
  public final void onOpened(SupportSQLiteDatabase db) {
    mDatabase = db;
    internalInitInvalidationTracker(db);
    if (mCallbacks != null) {
      for (RoomDatabase.Callback _callback : mCallbacks) {
        _callback.onOpen(db);
      }
    }
  }

  @Override
  public final PlaylistDao_Impl playlistDao() {
    // Double-checked locking: the unlocked check returns an existing DAO cheaply, and the second
    // check inside the lock stops two racing threads from each creating one. The four accessors
    // below follow the same pattern.
    if (playlistDao != null) {
      return playlistDao;
    } else {
      synchronized(this) {
        if(playlistDao == null) {
          playlistDao = new PlaylistDao_Impl(this);
        }
        return playlistDao;
      }
    }
  }

  @Override
  public final ChannelDao channelDao() {
    if (channelDao != null) {
      return channelDao;
    } else {
      synchronized(this) {
        if(channelDao == null) {
          channelDao = new ChannelDao(this);
        }
        return channelDao;
      }
    }
  }

  @Override
  public final FavoriteDao_Impl favoriteDao() {
    if (favoriteDao != null) {
      return favoriteDao;
    } else {
      synchronized(this) {
        if(favoriteDao == null) {
          favoriteDao = new FavoriteDao_Impl(this);
        }
        return favoriteDao;
      }
    }
  }

  @Override
  public final HiddenChannelDao_Impl hiddenChannelDao() {
    if (hiddenChannelDao != null) {
      return hiddenChannelDao;
    } else {
      synchronized(this) {
        if(hiddenChannelDao == null) {
          hiddenChannelDao = new HiddenChannelDao_Impl(this);
        }
        return hiddenChannelDao;
      }
    }
  }

  @Override
  public final ChannelOrderDao channelOrderDao() {
    if (channelOrderDao != null) {
      return channelOrderDao;
    } else {
      synchronized(this) {
        if(channelOrderDao == null) {
          channelOrderDao = new ChannelOrderDao(this);
        }
        return channelOrderDao;
      }
    }
  }
}
