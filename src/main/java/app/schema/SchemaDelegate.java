/*
 * Tells RoomOpenHelper how to build and verify version 12 of the database: createAllTables runs
 * the DDL on a new file, dropAllTables removes the five tables, onCreate and onOpen forward to the
 * database object, and onValidateSchema builds the expected TableInfo for each table and compares
 * it with what the file holds. The lists in onValidateSchema have to mirror the CREATE statements
 * exactly, since any difference makes validation fail with a message naming the first table that
 * differs.
 */
package app.schema;

import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.elrizo.tv.data.db.MuskDatabase_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Schema of version 12 for RoomOpenHelper: creates the five tables and their indices on a new
 * file and checks, after a migration, that the file has exactly that schema.
 */
public final class SchemaDelegate extends RoomOpenHelper.Delegate {
   /**
    * Receives the creation and open callbacks forwarded below.
    */
   public final MuskDatabase_Impl database;

   public SchemaDelegate(MuskDatabase_Impl database) {
      // Registers 12 as the version this schema describes.
      super(12);
      this.database = database;
   }

   @Override
   public void createAllTables(SupportSQLiteDatabase db) {
      // IF NOT EXISTS leaves an already present table as it is instead of failing on it.
      db.execSQL("CREATE TABLE IF NOT EXISTS `playlists` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `type` TEXT NOT NULL, `url` TEXT NOT NULL, `username` TEXT, `password` TEXT, `epgUrl` TEXT, `lastRefreshed` INTEGER NOT NULL)");
      // playlistId is a plain integer with no foreign key, so removing a playlist row leaves its
      // channel rows in this table.
      db.execSQL("CREATE TABLE IF NOT EXISTS `channels` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `playlistId` INTEGER NOT NULL, `name` TEXT NOT NULL, `streamUrl` TEXT NOT NULL, `groupTitle` TEXT NOT NULL, `logoUrl` TEXT, `tvgId` TEXT, `sortOrder` INTEGER NOT NULL, `favorite` INTEGER NOT NULL, `searchName` TEXT NOT NULL, `catchupDays` INTEGER NOT NULL, `catchupType` TEXT, `catchupSource` TEXT, `channelKey` TEXT NOT NULL, `userOrder` INTEGER NOT NULL, `number` INTEGER NOT NULL)");
      // All five indices lead with playlistId; validation below expects exactly these names and
      // column orders.
      db.execSQL("CREATE INDEX IF NOT EXISTS `index_channels_playlistId_sortOrder` ON `channels` (`playlistId`, `sortOrder`)");
      db.execSQL("CREATE INDEX IF NOT EXISTS `index_channels_playlistId_groupTitle_userOrder_sortOrder` ON `channels` (`playlistId`, `groupTitle`, `userOrder`, `sortOrder`)");
      db.execSQL("CREATE INDEX IF NOT EXISTS `index_channels_playlistId_channelKey` ON `channels` (`playlistId`, `channelKey`)");
      db.execSQL("CREATE INDEX IF NOT EXISTS `index_channels_playlistId_number_sortOrder` ON `channels` (`playlistId`, `number`, `sortOrder`)");
      db.execSQL("CREATE INDEX IF NOT EXISTS `index_channels_playlistId_tvgId` ON `channels` (`playlistId`, `tvgId`)");
      // These three tables key rows by playlist, group and name rather than by channel id, so
      // inserting the same triple twice conflicts with the primary key.
      db.execSQL("CREATE TABLE IF NOT EXISTS `favorites` (`playlistId` INTEGER NOT NULL, `groupTitle` TEXT NOT NULL, `name` TEXT NOT NULL, `addedAt` INTEGER NOT NULL, PRIMARY KEY(`playlistId`, `groupTitle`, `name`))");
      db.execSQL("CREATE TABLE IF NOT EXISTS `hidden_channels` (`playlistId` INTEGER NOT NULL, `groupTitle` TEXT NOT NULL, `name` TEXT NOT NULL, PRIMARY KEY(`playlistId`, `groupTitle`, `name`))");
      db.execSQL("CREATE TABLE IF NOT EXISTS `channel_order` (`playlistId` INTEGER NOT NULL, `groupTitle` TEXT NOT NULL, `name` TEXT NOT NULL, `position` INTEGER NOT NULL, PRIMARY KEY(`playlistId`, `groupTitle`, `name`))");
   }

   @Override
   public void dropAllTables(SupportSQLiteDatabase db) {
      // No table references another, so the drop order has no effect.
      db.execSQL("DROP TABLE IF EXISTS `playlists`");
      db.execSQL("DROP TABLE IF EXISTS `channels`");
      db.execSQL("DROP TABLE IF EXISTS `favorites`");
      db.execSQL("DROP TABLE IF EXISTS `hidden_channels`");
      db.execSQL("DROP TABLE IF EXISTS `channel_order`");
   }

   @Override
   public void onCreate(SupportSQLiteDatabase db) {
      this.database.onCreated(db);
   }

   @Override
   public void onOpen(SupportSQLiteDatabase db) {
      this.database.onOpened(db);
   }

   @Override
   public void onPreMigrate(SupportSQLiteDatabase db) {
      // Removes FTS sync triggers before migration; none of the five tables here is an FTS table.
      DBUtil.dropFtsSyncTriggers(db);
   }

   @Override
   public void onPostMigrate(SupportSQLiteDatabase db) {
   }

   /**
    * Expected column with no default value; primaryKeyPosition is 0 outside the key and the
    * 1-based place inside it, as in favorites where playlistId, groupTitle and name are 1, 2 and
    * 3.
    */
   private static TableInfo.Column column(String name, String type, boolean notNull, int primaryKeyPosition) {
      return new TableInfo.Column(name, type, notNull, primaryKeyPosition, null, TableInfo.CREATED_FROM_ENTITY);
   }

   /**
    * Each index is non-unique with every column ascending, matching the plain CREATE INDEX
    * statements.
    */
   private static TableInfo.Index index(String name, String... columns) {
      String[] orders = new String[columns.length];
      Arrays.fill(orders, "ASC");
      return new TableInfo.Index(name, false, Arrays.asList(columns), Arrays.asList(orders));
   }

   /** Compares one table of the file with the expected one; null when they match. */
   private static String check(SupportSQLiteDatabase db, TableInfo expected) {
      // TableInfo.read loads the table's columns, foreign keys and indices from the file, and
      // equals compares them with the expected description.
      TableInfo found = TableInfo.read(db, expected.name);
      if (expected.equals(found)) {
         return null;
      }
      // The message names the table, the class from getClass and both descriptions, such as
      // channels(app.data.model.Channel) followed by the expected and found tables.
      return expected.name + "(" + getClass(expected) + ").\n Expected:\n" + expected + "\n Found:\n" + found;
   }

   private static String getClass(TableInfo table) {
      // Any name not listed, channel_order included, maps to ChannelOrder, so a table added to the
      // array without its own case would be reported under that class.
      switch (table.name) {
         case "playlists":
            return "app.data.model.Playlist";
         case "channels":
            return "app.data.model.Channel";
         case "favorites":
            return "app.data.model.Favorite";
         case "hidden_channels":
            return "app.data.model.HiddenChannel";
         default:
            return "app.data.model.ChannelOrder";
      }
   }

   @Override
   public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
      // Capacities match the column counts, 8 here and 16, 4, 3 and 4 below; they size the maps
      // and do not affect the comparison.
      HashMap<String, TableInfo.Column> playlists = new HashMap<String, TableInfo.Column>(8);
      playlists.put("id", column("id", "INTEGER", true, 1));
      playlists.put("name", column("name", "TEXT", true, 0));
      playlists.put("type", column("type", "TEXT", true, 0));
      playlists.put("url", column("url", "TEXT", true, 0));
      playlists.put("username", column("username", "TEXT", false, 0));
      playlists.put("password", column("password", "TEXT", false, 0));
      playlists.put("epgUrl", column("epgUrl", "TEXT", false, 0));
      playlists.put("lastRefreshed", column("lastRefreshed", "INTEGER", true, 0));

      // Each entry must match the CREATE TABLE statement exactly in name, type, nullability and
      // key position, or the channels check fails.
      HashMap<String, TableInfo.Column> channels = new HashMap<String, TableInfo.Column>(16);
      channels.put("id", column("id", "INTEGER", true, 1));
      channels.put("playlistId", column("playlistId", "INTEGER", true, 0));
      channels.put("name", column("name", "TEXT", true, 0));
      channels.put("streamUrl", column("streamUrl", "TEXT", true, 0));
      channels.put("groupTitle", column("groupTitle", "TEXT", true, 0));
      channels.put("logoUrl", column("logoUrl", "TEXT", false, 0));
      channels.put("tvgId", column("tvgId", "TEXT", false, 0));
      channels.put("sortOrder", column("sortOrder", "INTEGER", true, 0));
      channels.put("favorite", column("favorite", "INTEGER", true, 0));
      channels.put("searchName", column("searchName", "TEXT", true, 0));
      channels.put("catchupDays", column("catchupDays", "INTEGER", true, 0));
      channels.put("catchupType", column("catchupType", "TEXT", false, 0));
      channels.put("catchupSource", column("catchupSource", "TEXT", false, 0));
      channels.put("channelKey", column("channelKey", "TEXT", true, 0));
      channels.put("userOrder", column("userOrder", "INTEGER", true, 0));
      channels.put("number", column("number", "INTEGER", true, 0));
      // Holds the same five indices as createAllTables; a missing index or a changed column order
      // fails the channels check.
      HashSet<TableInfo.Index> channelIndices = new HashSet<TableInfo.Index>(5);
      channelIndices.add(index("index_channels_playlistId_sortOrder", "playlistId", "sortOrder"));
      channelIndices.add(index("index_channels_playlistId_groupTitle_userOrder_sortOrder", "playlistId", "groupTitle", "userOrder", "sortOrder"));
      channelIndices.add(index("index_channels_playlistId_channelKey", "playlistId", "channelKey"));
      channelIndices.add(index("index_channels_playlistId_number_sortOrder", "playlistId", "number", "sortOrder"));
      channelIndices.add(index("index_channels_playlistId_tvgId", "playlistId", "tvgId"));

      HashMap<String, TableInfo.Column> favorites = new HashMap<String, TableInfo.Column>(4);
      // The three key columns take positions 1 to 3 in the order of PRIMARY KEY(playlistId,
      // groupTitle, name).
      favorites.put("playlistId", column("playlistId", "INTEGER", true, 1));
      favorites.put("groupTitle", column("groupTitle", "TEXT", true, 2));
      favorites.put("name", column("name", "TEXT", true, 3));
      favorites.put("addedAt", column("addedAt", "INTEGER", true, 0));

      HashMap<String, TableInfo.Column> hidden = new HashMap<String, TableInfo.Column>(3);
      hidden.put("playlistId", column("playlistId", "INTEGER", true, 1));
      hidden.put("groupTitle", column("groupTitle", "TEXT", true, 2));
      hidden.put("name", column("name", "TEXT", true, 3));

      HashMap<String, TableInfo.Column> order = new HashMap<String, TableInfo.Column>(4);
      order.put("playlistId", column("playlistId", "INTEGER", true, 1));
      order.put("groupTitle", column("groupTitle", "TEXT", true, 2));
      order.put("name", column("name", "TEXT", true, 3));
      order.put("position", column("position", "INTEGER", true, 0));

      // Every table declares no foreign keys, matching the DDL, and only channels declares
      // indices.
      TableInfo[] tables = new TableInfo[]{
            new TableInfo("playlists", playlists, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0)),
            new TableInfo("channels", channels, new HashSet<TableInfo.ForeignKey>(0), channelIndices),
            new TableInfo("favorites", favorites, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0)),
            new TableInfo("hidden_channels", hidden, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0)),
            new TableInfo("channel_order", order, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0))};
      // Tables are checked in array order and the first mismatch ends validation, so if both
      // playlists and channels differ only playlists is reported.
      for (TableInfo table : tables) {
         String mismatch = check(db, table);
         if (mismatch != null) {
            return new RoomOpenHelper.ValidationResult(false, mismatch);
         }
      }
      // All five tables matched, so the result carries no message.
      return new RoomOpenHelper.ValidationResult(true, null);
   }
}
