/*
 * Applies one step of the schema upgrade when Room opens an older database file. The constructor
 * hands the from and to versions to Room and records a kind that migrate switches on. Each case
 * issues its own SQL or replays a statement list held by MuskDatabase. Room runs the steps in
 * version order, so each one can rely on the tables and columns the earlier steps created.
 */
package app.database;

import androidx.room.migration.Migration;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.elrizo.tv.data.db.MuskDatabase;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * One schema step of MuskDatabase, picked by kind: 2 to 8 bring versions 1 to 8 up one step
 * each (kind = the version reached), 9, 10 and 0 run the SQL lists of MuskDatabase for 8 to 9,
 * 9 to 10 and 10 to 11, and 1 goes from 11 to 12.
 */
public final class DatabaseMigration extends Migration {
   public final int kind;

   public DatabaseMigration(int startVersion, int endVersion, int kind) {
      super(startVersion, endVersion);
      this.kind = kind;
   }

   @Override
   public final void migrate(SupportSQLiteDatabase db) {
      // Room passes the open database here; a null argument throws at once.
      Intrinsics.checkNotNullParameter(db, "db");
      switch (this.kind) {
         case 0:
            run(db, MuskDatabase.migration10to11Sql);
            return;
         case 1:
            // Channels are looked up by tvg id within a playlist for the guide.
            db.execSQL("CREATE INDEX IF NOT EXISTS `index_channels_playlistId_tvgId` ON `channels` (`playlistId`, `tvgId`)");
            return;
         case 2:
            db.execSQL("ALTER TABLE `playlists` ADD COLUMN `epgUrl` TEXT");
            return;
         case 3:
            // Adding a NOT NULL column to a table that already has rows needs a default; 0 fills
            // it on every existing playlist.
            db.execSQL("ALTER TABLE `playlists` ADD COLUMN `lastRefreshed` INTEGER NOT NULL DEFAULT 0");
            return;
         case 4:
            db.execSQL("ALTER TABLE `channels` ADD COLUMN `searchName` TEXT NOT NULL DEFAULT ''");
            // Backfills existing rows so the substring search over searchName finds channels
            // stored before this column existed.
            db.execSQL("UPDATE `channels` SET `searchName` = lower(`name`)");
            return;
         case 5:
            // IF NOT EXISTS lets this step run without failing on a database where the table is
            // already present.
            db.execSQL("CREATE TABLE IF NOT EXISTS `favorites` (`playlistId` INTEGER NOT NULL, `groupTitle` TEXT NOT NULL, `name` TEXT NOT NULL, `addedAt` INTEGER NOT NULL, PRIMARY KEY(`playlistId`, `groupTitle`, `name`))");
            return;
         case 6:
            db.execSQL("CREATE TABLE IF NOT EXISTS `hidden_channels` (`playlistId` INTEGER NOT NULL, `groupTitle` TEXT NOT NULL, `name` TEXT NOT NULL, PRIMARY KEY(`playlistId`, `groupTitle`, `name`))");
            return;
         case 7:
            // SQLite's ALTER TABLE adds one column per statement, hence three statements for the
            // three catch-up columns.
            db.execSQL("ALTER TABLE `channels` ADD COLUMN `catchupDays` INTEGER NOT NULL DEFAULT 0");
            db.execSQL("ALTER TABLE `channels` ADD COLUMN `catchupType` TEXT");
            db.execSQL("ALTER TABLE `channels` ADD COLUMN `catchupSource` TEXT");
            return;
         case 8:
            db.execSQL("CREATE INDEX IF NOT EXISTS `index_channels_playlistId_groupTitle` ON `channels` (`playlistId`, `groupTitle`)");
            return;
         case 9:
            run(db, MuskDatabase.migration8to9Sql);
            return;
         // Reached by kind 10 and also by any kind not listed above.
         default:
            run(db, MuskDatabase.migration9to10Sql);
      }
   }

   private static void run(SupportSQLiteDatabase db, List<String> statements) {
      // Runs the statements in list order on the same database, so later ones can rely on earlier
      // ones; a failing statement throws and the rest are not run.
      for (String sql : statements) {
         db.execSQL(sql);
      }
   }
}
