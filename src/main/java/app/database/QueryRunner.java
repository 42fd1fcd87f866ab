/*
 * Runs one prepared Room query when call is invoked and turns its rows into a list whose element
 * type depends on kind: the kind 0 and default branches collect column 0 as strings, kinds 1 to 6
 * build one Channel per row. Each branch opens a cursor through DBUtil.query on the dao's
 * roomDatabase, fills an ArrayList sized to the row count, and closes the cursor and releases the
 * query in a finally block. Kinds 1, 2, 3, 4 and 6 read columns by fixed position, so their SELECT
 * must return the sixteen channel columns in that order; kind 5 finds each column by name.
 */
package app.database;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import app.data.model.Channel;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class QueryRunner implements Callable {
   /**
    * 0 and anything outside 1 to 6 give strings, 1 to 6 give channels; for example kind 7 or -1
    * takes the default branch.
    */
   public final int kind;
   /**
    * Every branch calls release on it in finally, so it is given up once call returns or throws.
    */
   public final RoomSQLiteQuery query;
   /**
    * Only its roomDatabase is read, to open the cursor.
    */
   public final ChannelDao dao;

   public QueryRunner(ChannelDao dao, RoomSQLiteQuery query, int kind) {
      this.kind = kind;
      this.query = query;
      this.dao = dao;
   }

   @Override
   public final Object call() {
      // Branches differ only in how a row is decoded; opening, cleanup and returning follow one
      // pattern in all eight.
      switch (this.kind) {
         case 0: {
            RoomSQLiteQuery query = this.query;
            // The cursor is opened before the try, so if query throws, neither close nor release runs.
            Cursor cursor = DBUtil.query(this.dao.roomDatabase, query, false, null);

            ArrayList<String> values;
            try {
               // Sizing by getCount avoids regrowth; a query with no rows yields an empty list
               // rather than null.
               values = new ArrayList<String>(cursor.getCount());
               while (cursor.moveToNext()) {
                  // Only column 0 is read; any further columns the query returns are ignored.
                  values.add(cursor.getString(0));
               }
            } finally {
               // Both run even when reading a row throws, and release always comes after the
               // cursor is closed.
               cursor.close();
               query.release();
            }

            // Reached only if reading and cleanup both finish; an exception from a row read
            // propagates after the finally has run.
            return values;
         }
         case 1: {
            RoomSQLiteQuery query = this.query;
            // false means the cursor is not copied into memory first, and null passes no
            // CancellationSignal.
            Cursor cursor = DBUtil.query(this.dao.roomDatabase, query, false, null);

            ArrayList<Channel> channels;
            try {
               // Capacity comes from the row count, so the list never needs to grow while rows are
               // added.
               channels = new ArrayList<Channel>(cursor.getCount());

               // moveToNext starts before the first row and returns false after the last, so every
               // row is visited once.
               while (cursor.moveToNext()) {
                  // Positions 0 to 15 follow Channel's constructor order and the column list of
                  // EntityInserter's kind 0 INSERT: id, playlistId, name, streamUrl, groupTitle,
                  // logoUrl, tvgId, sortOrder, favorite, searchName, catchupDays, catchupType,
                  // catchupSource, channelKey, userOrder, number.
                  long id = cursor.getLong(0);
                  long playlistId = cursor.getLong(1);
                  // name, streamUrl and groupTitle are read with no isNull check, matching
                  // EntityInserter's plain bindString for them.
                  String name = cursor.getString(2);
                  String streamUrl = cursor.getString(3);
                  String groupTitle = cursor.getString(4);
                  String logoUrl;
                  // isNull is checked only for logoUrl, tvgId, catchupType and catchupSource, the
                  // same four columns EntityInserter binds with bindNull.
                  if (cursor.isNull(5)) {
                     logoUrl = null;
                  } else {
                     logoUrl = cursor.getString(5);
                  }

                  String tvgId;
                  if (cursor.isNull(6)) {
                     tvgId = null;
                  } else {
                     tvgId = cursor.getString(6);
                  }

                  int sortOrder = cursor.getInt(7);
                  boolean favorite;
                  // Any nonzero integer reads as true, so a stored 1 or 2 both give favorite true
                  // and only 0 gives false.
                  if (cursor.getInt(8) != 0) {
                     favorite = true;
                  } else {
                     favorite = false;
                  }

                  String searchName = cursor.getString(9);
                  int catchupDays = cursor.getInt(10);
                  String catchupType;
                  if (cursor.isNull(11)) {
                     catchupType = null;
                  } else {
                     catchupType = cursor.getString(11);
                  }

                  String catchupSource;
                  if (cursor.isNull(12)) {
                     catchupSource = null;
                  } else {
                     catchupSource = cursor.getString(12);
                  }

                  String channelKey = cursor.getString(13);
                  int userOrder = cursor.getInt(14);
                  int number = cursor.getInt(15);
                  // Arguments go in the same order as the reads above; swapping two same-typed
                  // ones, such as streamUrl and groupTitle, would still compile and mix the
                  // fields.
                  channels.add(new Channel(id, playlistId, name, streamUrl, groupTitle, logoUrl, tvgId, sortOrder, favorite, searchName, catchupDays, catchupType, catchupSource, channelKey, userOrder, number));
               }
            } finally {
               // Closing first and then releasing matches the order in kind 0.
               cursor.close();
               query.release();
            }

            // Holds one Channel per row in cursor order; the SQL decides that order.
            return channels;
         }
         // Decodes rows exactly as kind 1; only the query handed to the constructor differs.
         case 2: {
            RoomSQLiteQuery query = this.query;
            Cursor cursor = DBUtil.query(this.dao.roomDatabase, query, false, null);

            ArrayList<Channel> channels;
            try {
               // Sized from getCount like the other branches, so zero rows give an empty list.
               channels = new ArrayList<Channel>(cursor.getCount());

               while (cursor.moveToNext()) {
                  long id = cursor.getLong(0);
                  long playlistId = cursor.getLong(1);
                  String name = cursor.getString(2);
                  String streamUrl = cursor.getString(3);
                  String groupTitle = cursor.getString(4);
                  String logoUrl;
                  if (cursor.isNull(5)) {
                     logoUrl = null;
                  } else {
                     logoUrl = cursor.getString(5);
                  }

                  String tvgId;
                  if (cursor.isNull(6)) {
                     tvgId = null;
                  } else {
                     tvgId = cursor.getString(6);
                  }

                  int sortOrder = cursor.getInt(7);
                  boolean favorite;
                  // Nonzero means favorite, as in kind 1.
                  if (cursor.getInt(8) != 0) {
                     favorite = true;
                  } else {
                     favorite = false;
                  }

                  String searchName = cursor.getString(9);
                  int catchupDays = cursor.getInt(10);
                  String catchupType;
                  if (cursor.isNull(11)) {
                     catchupType = null;
                  } else {
                     catchupType = cursor.getString(11);
                  }

                  String catchupSource;
                  if (cursor.isNull(12)) {
                     catchupSource = null;
                  } else {
                     catchupSource = cursor.getString(12);
                  }

                  String channelKey = cursor.getString(13);
                  int userOrder = cursor.getInt(14);
                  int number = cursor.getInt(15);
                  // Same sixteen-argument construction as kind 1; a change to Channel's
                  // constructor must be repeated in every Channel branch.
                  channels.add(new Channel(id, playlistId, name, streamUrl, groupTitle, logoUrl, tvgId, sortOrder, favorite, searchName, catchupDays, catchupType, catchupSource, channelKey, userOrder, number));
               }
            } finally {
               cursor.close();
               // Release follows close here too, and both run whether the loop ended normally or
               // threw.
               query.release();
            }

            // A list of Channel objects, empty when the query matches nothing.
            return channels;
         }
         // Another copy of the kind 1 decoding, by fixed position, for a different query.
         case 3: {
            RoomSQLiteQuery query = this.query;
            Cursor cursor = DBUtil.query(this.dao.roomDatabase, query, false, null);

            ArrayList<Channel> channels;
            try {
               channels = new ArrayList<Channel>(cursor.getCount());

               // Visits each row once, in the order the query returns them.
               while (cursor.moveToNext()) {
                  long id = cursor.getLong(0);
                  long playlistId = cursor.getLong(1);
                  String name = cursor.getString(2);
                  String streamUrl = cursor.getString(3);
                  String groupTitle = cursor.getString(4);
                  String logoUrl;
                  if (cursor.isNull(5)) {
                     logoUrl = null;
                  } else {
                     logoUrl = cursor.getString(5);
                  }

                  String tvgId;
                  if (cursor.isNull(6)) {
                     tvgId = null;
                  } else {
                     tvgId = cursor.getString(6);
                  }

                  int sortOrder = cursor.getInt(7);
                  boolean favorite;
                  if (cursor.getInt(8) != 0) {
                     favorite = true;
                  } else {
                     favorite = false;
                  }

                  String searchName = cursor.getString(9);
                  int catchupDays = cursor.getInt(10);
                  String catchupType;
                  if (cursor.isNull(11)) {
                     catchupType = null;
                  } else {
                     catchupType = cursor.getString(11);
                  }

                  String catchupSource;
                  if (cursor.isNull(12)) {
                     catchupSource = null;
                  } else {
                     catchupSource = cursor.getString(12);
                  }

                  String channelKey = cursor.getString(13);
                  int userOrder = cursor.getInt(14);
                  int number = cursor.getInt(15);
                  channels.add(new Channel(id, playlistId, name, streamUrl, groupTitle, logoUrl, tvgId, sortOrder, favorite, searchName, catchupDays, catchupType, catchupSource, channelKey, userOrder, number));
               }
            } finally {
               cursor.close();
               query.release();
            }

            // Returned after the finally has closed the cursor and released the query.
            return channels;
         }
         // Same positional decoding as kind 1; a SELECT whose columns come in another order would
         // put values into the wrong fields.
         case 4: {
            RoomSQLiteQuery query = this.query;
            Cursor cursor = DBUtil.query(this.dao.roomDatabase, query, false, null);

            ArrayList<Channel> channels;
            try {
               channels = new ArrayList<Channel>(cursor.getCount());

               while (cursor.moveToNext()) {
                  long id = cursor.getLong(0);
                  long playlistId = cursor.getLong(1);
                  String name = cursor.getString(2);
                  String streamUrl = cursor.getString(3);
                  String groupTitle = cursor.getString(4);
                  String logoUrl;
                  if (cursor.isNull(5)) {
                     logoUrl = null;
                  } else {
                     logoUrl = cursor.getString(5);
                  }

                  String tvgId;
                  if (cursor.isNull(6)) {
                     tvgId = null;
                  } else {
                     tvgId = cursor.getString(6);
                  }

                  int sortOrder = cursor.getInt(7);
                  boolean favorite;
                  // A favorite value of 0 is the only one that reads as false.
                  if (cursor.getInt(8) != 0) {
                     favorite = true;
                  } else {
                     favorite = false;
                  }

                  String searchName = cursor.getString(9);
                  int catchupDays = cursor.getInt(10);
                  String catchupType;
                  if (cursor.isNull(11)) {
                     catchupType = null;
                  } else {
                     catchupType = cursor.getString(11);
                  }

                  String catchupSource;
                  if (cursor.isNull(12)) {
                     catchupSource = null;
                  } else {
                     catchupSource = cursor.getString(12);
                  }

                  String channelKey = cursor.getString(13);
                  int userOrder = cursor.getInt(14);
                  int number = cursor.getInt(15);
                  // Built from positions 0 to 15 in constructor order, as in kind 1.
                  channels.add(new Channel(id, playlistId, name, streamUrl, groupTitle, logoUrl, tvgId, sortOrder, favorite, searchName, catchupDays, catchupType, catchupSource, channelKey, userOrder, number));
               }
            } finally {
               cursor.close();
               query.release();
            }

            // Empty when no rows match; never null.
            return channels;
         }
         // The only branch that resolves columns by name, so its query may list them in any order
         // and include extra columns.
         case 5: {
            RoomSQLiteQuery query = this.query;
            Cursor cursor = DBUtil.query(this.dao.roomDatabase, query, false, null);

            ArrayList<Channel> channels;
            try {
               // Unlike the other Channel kinds, each index comes from passing a column name to
               // getColumnIndexOrThrow. All sixteen lookups run once, before the loop.
               int idColumn = CursorUtil.getColumnIndexOrThrow(cursor, "id");
               // getColumnIndexOrThrow throws if the cursor has no column with this name, for
               // example when the SELECT renames or omits playlistId.
               int playlistIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "playlistId");
               int nameColumn = CursorUtil.getColumnIndexOrThrow(cursor, "name");
               int streamUrlColumn = CursorUtil.getColumnIndexOrThrow(cursor, "streamUrl");
               int groupTitleColumn = CursorUtil.getColumnIndexOrThrow(cursor, "groupTitle");
               int logoUrlColumn = CursorUtil.getColumnIndexOrThrow(cursor, "logoUrl");
               int tvgIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "tvgId");
               int sortOrderColumn = CursorUtil.getColumnIndexOrThrow(cursor, "sortOrder");
               int favoriteColumn = CursorUtil.getColumnIndexOrThrow(cursor, "favorite");
               int searchNameColumn = CursorUtil.getColumnIndexOrThrow(cursor, "searchName");
               int catchupDaysColumn = CursorUtil.getColumnIndexOrThrow(cursor, "catchupDays");
               int catchupTypeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "catchupType");
               int catchupSourceColumn = CursorUtil.getColumnIndexOrThrow(cursor, "catchupSource");
               int channelKeyColumn = CursorUtil.getColumnIndexOrThrow(cursor, "channelKey");
               int userOrderColumn = CursorUtil.getColumnIndexOrThrow(cursor, "userOrder");
               int numberColumn = CursorUtil.getColumnIndexOrThrow(cursor, "number");
               // If any lookup above throws, the finally block still closes the cursor and calls
               // release.
               channels = new ArrayList<Channel>(cursor.getCount());

               while (cursor.moveToNext()) {
                  // Each read uses a resolved index; if, say, the SELECT puts number first,
                  // numberColumn is 0 and number is still read correctly.
                  long id = cursor.getLong(idColumn);
                  long playlistId = cursor.getLong(playlistIdColumn);
                  String name = cursor.getString(nameColumn);
                  String streamUrl = cursor.getString(streamUrlColumn);
                  String groupTitle = cursor.getString(groupTitleColumn);
                  String logoUrl;
                  // The same four optional columns are checked with isNull, now through their
                  // resolved indexes.
                  if (cursor.isNull(logoUrlColumn)) {
                     logoUrl = null;
                  } else {
                     logoUrl = cursor.getString(logoUrlColumn);
                  }

                  String tvgId;
                  if (cursor.isNull(tvgIdColumn)) {
                     tvgId = null;
                  } else {
                     tvgId = cursor.getString(tvgIdColumn);
                  }

                  int sortOrder = cursor.getInt(sortOrderColumn);
                  boolean favorite;
                  // Any nonzero value in the favorite column counts as true.
                  if (cursor.getInt(favoriteColumn) != 0) {
                     favorite = true;
                  } else {
                     favorite = false;
                  }

                  String searchName = cursor.getString(searchNameColumn);
                  int catchupDays = cursor.getInt(catchupDaysColumn);
                  String catchupType;
                  if (cursor.isNull(catchupTypeColumn)) {
                     catchupType = null;
                  } else {
                     catchupType = cursor.getString(catchupTypeColumn);
                  }

                  String catchupSource;
                  if (cursor.isNull(catchupSourceColumn)) {
                     catchupSource = null;
                  } else {
                     catchupSource = cursor.getString(catchupSourceColumn);
                  }

                  String channelKey = cursor.getString(channelKeyColumn);
                  int userOrder = cursor.getInt(userOrderColumn);
                  int number = cursor.getInt(numberColumn);
                  // Constructor arguments keep the order of the reads, independent of the column
                  // order in the cursor.
                  channels.add(new Channel(id, playlistId, name, streamUrl, groupTitle, logoUrl, tvgId, sortOrder, favorite, searchName, catchupDays, catchupType, catchupSource, channelKey, userOrder, number));
               }
            } finally {
               cursor.close();
               query.release();
            }

            // Returned only after cleanup, as in every branch.
            return channels;
         }
         // Back to fixed positions 0 to 15, decoding rows as kind 1 does.
         case 6: {
            RoomSQLiteQuery query = this.query;
            Cursor cursor = DBUtil.query(this.dao.roomDatabase, query, false, null);

            ArrayList<Channel> channels;
            try {
               channels = new ArrayList<Channel>(cursor.getCount());

               while (cursor.moveToNext()) {
                  long id = cursor.getLong(0);
                  long playlistId = cursor.getLong(1);
                  String name = cursor.getString(2);
                  String streamUrl = cursor.getString(3);
                  String groupTitle = cursor.getString(4);
                  String logoUrl;
                  if (cursor.isNull(5)) {
                     logoUrl = null;
                  } else {
                     logoUrl = cursor.getString(5);
                  }

                  String tvgId;
                  if (cursor.isNull(6)) {
                     tvgId = null;
                  } else {
                     tvgId = cursor.getString(6);
                  }

                  // Fixed positions here, unlike kind 5, so the SELECT must return columns in the
                  // entity's order.
                  int sortOrder = cursor.getInt(7);
                  boolean favorite;
                  if (cursor.getInt(8) != 0) {
                     favorite = true;
                  } else {
                     favorite = false;
                  }

                  String searchName = cursor.getString(9);
                  int catchupDays = cursor.getInt(10);
                  String catchupType;
                  if (cursor.isNull(11)) {
                     catchupType = null;
                  } else {
                     catchupType = cursor.getString(11);
                  }

                  String catchupSource;
                  if (cursor.isNull(12)) {
                     catchupSource = null;
                  } else {
                     catchupSource = cursor.getString(12);
                  }

                  String channelKey = cursor.getString(13);
                  int userOrder = cursor.getInt(14);
                  int number = cursor.getInt(15);
                  // One Channel per row, in the order the cursor yields them.
                  channels.add(new Channel(id, playlistId, name, streamUrl, groupTitle, logoUrl, tvgId, sortOrder, favorite, searchName, catchupDays, catchupType, catchupSource, channelKey, userOrder, number));
               }
            } finally {
               // Cleanup order is the same as in kind 0: cursor first, then the query.
               cursor.close();
               query.release();
            }

            return channels;
         }
         // Any kind other than 1 to 6, including negatives, lands here and behaves as kind 0,
         // returning column 0 of each row as a string.
         default: {
            RoomSQLiteQuery query = this.query;
            Cursor cursor = DBUtil.query(this.dao.roomDatabase, query, false, null);

            ArrayList<String> values;
            try {
               // Capacity from getCount, as in kind 0.
               values = new ArrayList<String>(cursor.getCount());
               while (cursor.moveToNext()) {
                  // Each row adds one entry, so duplicate values in the result stay duplicated in
                  // the list.
                  values.add(cursor.getString(0));
               }
            } finally {
               cursor.close();
               query.release();
            }

            // An empty result gives an empty list.
            return values;
         }
      }
   }
}
