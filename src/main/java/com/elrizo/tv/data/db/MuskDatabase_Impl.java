package com.elrizo.tv.data.db;

import C1.n_2;

import android.content.Context;

import app.database.CategoryDao;
import app.database.ChannelDao;
import app.database.ChannelOrderDao;
import app.database.ClearOrderAction;
import app.database.ClearPlaylistAction;

import app.schema.ReadyEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import m1.h_2;
import m1.o_2;

import q1.a_2;

@SuppressWarnings("unchecked")
public final class MuskDatabase_Impl extends MuskDatabase {
  /**
   * Volatile so the unlocked null check in each getter only sees a DAO once it is fully built.
   */
  public volatile ClearPlaylistAction playlistDao;

  public volatile ChannelDao channelDao;

  public volatile ClearOrderAction favoriteDao;

  public volatile CategoryDao hiddenChannelDao;

  public volatile ChannelOrderDao channelOrderDao;

  /**
   * Opens the file elrizo.db with the context taken from config.a; ReadyEvent is given this
   * database.
   */
  @Override
  public final a_2 d(h_2 config) {
    final n_2 _supportSQLiteOpenHelperCallback = new n_2(config, new ReadyEvent(this));
    final Context context = config.a;
    return new r1.h_2(context, "elrizo.db", _supportSQLiteOpenHelperCallback);
  }

  @Override
  public final o_2 c() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Lists all five tables, including channel_order, which the 9 to 10 migration creates.
    return new o_2(this, _shadowTablesMap, _viewTables, "playlists","channels","favorites","hidden_channels","channel_order");
  }

  @Override
  public final Map h() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ClearPlaylistAction.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(ChannelDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(ClearOrderAction.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(CategoryDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(ChannelOrderDao.class, Collections.<Class<?>>emptyList());
    return _typeConvertersMap;
  }

  @Override
  public final Set g() {
    final HashSet<Class<?>> _autoMigrationSpecsSet = new HashSet<Class<?>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public final List e(Map autoMigrationSpecsMap) {
    return new ArrayList<>();
  }

  /**
   * Double-checked lazy creation: the first check skips the lock once the DAO exists, and the
   * second, under the lock, stops two threads from each creating one. The other getters follow the
   * same pattern, so each DAO is created at most once per database.
   */
  @Override
  public final ClearPlaylistAction playlistDao() {
    if (playlistDao != null) {
      return playlistDao;
    } else {
      synchronized(this) {
        if(playlistDao == null) {
          playlistDao = new ClearPlaylistAction(this);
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
  public final ClearOrderAction favoriteDao() {
    if (favoriteDao != null) {
      return favoriteDao;
    } else {
      synchronized(this) {
        if(favoriteDao == null) {
          favoriteDao = new ClearOrderAction(this);
        }
        return favoriteDao;
      }
    }
  }

  @Override
  public final CategoryDao hiddenChannelDao() {
    if (hiddenChannelDao != null) {
      return hiddenChannelDao;
    } else {
      synchronized(this) {
        if(hiddenChannelDao == null) {
          hiddenChannelDao = new CategoryDao(this);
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
