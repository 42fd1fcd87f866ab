/*
 * Declares the Room database base class: abstract accessors for five DAOs, one migration object
 * per schema step from version 1 up to 12, and SQL statement lists for the steps to versions 9, 10
 * and 11. MuskDatabase_Impl supplies the DAO bodies and the open helper, and callers reach the
 * shared instance through getInstance.
 */
package com.elrizo.tv.data.db;

import android.content.Context;

import androidx.room.RoomDatabase;

import app.common.DatabaseProvider;

import app.database.HiddenChannelDao_Impl;
import app.database.ChannelDao;
import app.database.ChannelOrderDao;
import app.database.FavoriteDao_Impl;
import app.database.PlaylistDao_Impl;
import app.database.DatabaseMigration;

import java.util.List;

import kotlin.collections.CollectionsKt;

public abstract class MuskDatabase extends RoomDatabase {

    public static volatile MuskDatabase instance;

    public static final DatabaseProvider instanceHolder = new DatabaseProvider(26);

    public static final DatabaseMigration migration7to8 =
            new DatabaseMigration(7, 8, 8);

    public static final DatabaseMigration migration6to7 =
            new DatabaseMigration(6, 7, 7);

    public static final DatabaseMigration migration5to6 =
            new DatabaseMigration(5, 6, 6);

    public static final DatabaseMigration migration4to5 =
            new DatabaseMigration(4, 5, 5);

    public static final DatabaseMigration migration3to4 =
            new DatabaseMigration(3, 4, 4);

    // v9 adds a channel key (group title and name) and rebuilds the channel indices.
    public static final DatabaseMigration migration8to9 =
            new DatabaseMigration(8, 9, 9);

    /**
     * The column is added with an empty-string default because SQLite will not add a NOT NULL
     * column without one. The UPDATE then fills every existing row, e.g. groupTitle "News" and
     * name "Sports 1" become "News", the character with code 31, then "Sports 1". The two older
     * indexes are dropped before the three new ones are created, and IF EXISTS / IF NOT EXISTS let
     * each statement run whether or not the index is already there.
     */
    public static final List<String> migration8to9Sql = CollectionsKt.listOf(new String[]{
            "ALTER TABLE `channels` ADD COLUMN `channelKey` TEXT NOT NULL DEFAULT ''",
            "UPDATE `channels` SET `channelKey` = `groupTitle` || char(31) || `name`",
            "DROP INDEX IF EXISTS `index_channels_playlistId`",
            "DROP INDEX IF EXISTS `index_channels_playlistId_groupTitle`",
            "CREATE INDEX IF NOT EXISTS `index_channels_playlistId_sortOrder` ON `channels` (`playlistId`, `sortOrder`)",
            "CREATE INDEX IF NOT EXISTS `index_channels_playlistId_groupTitle_sortOrder` ON `channels` (`playlistId`, `groupTitle`, `sortOrder`)",
            "CREATE INDEX IF NOT EXISTS `index_channels_playlistId_channelKey` ON `channels` (`playlistId`, `channelKey`)"
    });

    // v10 adds userOrder, seeded from sortOrder, and the channel_order table.
    public static final DatabaseMigration migration9to10 =
            new DatabaseMigration(9, 10, 10);

    /**
     * userOrder starts equal to sortOrder on every row, so a channel at sortOrder 7 keeps position
     * 7 until it is reordered. The v9 (playlistId, groupTitle, sortOrder) index is replaced by one
     * that puts userOrder before sortOrder. The channel_order primary key allows one position per
     * channel name within a group of a playlist.
     */
    public static final List<String> migration9to10Sql = CollectionsKt.listOf(new String[]{
            "ALTER TABLE `channels` ADD COLUMN `userOrder` INTEGER NOT NULL DEFAULT 0",
            "UPDATE `channels` SET `userOrder` = `sortOrder`",
            "DROP INDEX IF EXISTS `index_channels_playlistId_groupTitle_sortOrder`",
            "CREATE INDEX IF NOT EXISTS `index_channels_playlistId_groupTitle_userOrder_sortOrder` ON `channels` (`playlistId`, `groupTitle`, `userOrder`, `sortOrder`)",
            "CREATE TABLE IF NOT EXISTS `channel_order` (`playlistId` INTEGER NOT NULL, `groupTitle` TEXT NOT NULL, `name` TEXT NOT NULL, `position` INTEGER NOT NULL, PRIMARY KEY(`playlistId`, `groupTitle`, `name`))"
    });

    // v11 adds a channel number, seeded as sortOrder + 1.
    public static final DatabaseMigration migration10to11 =
            new DatabaseMigration(10, 11, 0);

    /**
     * Existing rows get a one-based number from their zero-based sortOrder, e.g. sortOrder 0
     * becomes 1 and 41 becomes 42.
     */
    public static final List<String> migration10to11Sql = CollectionsKt.listOf(new String[]{
            "ALTER TABLE `channels` ADD COLUMN `number` INTEGER NOT NULL DEFAULT 0",
            "UPDATE `channels` SET `number` = `sortOrder` + 1",
            "CREATE INDEX IF NOT EXISTS `index_channels_playlistId_number_sortOrder` ON `channels` (`playlistId`, `number`, `sortOrder`)"
    });

    public static final DatabaseMigration migration11to12 =
            new DatabaseMigration(11, 12, 1);

    public static final DatabaseMigration migration2to3 =
            new DatabaseMigration(2, 3, 3);

    public static final DatabaseMigration migration1to2 =
            new DatabaseMigration(1, 2, 2);

    public abstract ChannelDao channelDao();

    public abstract PlaylistDao_Impl playlistDao();

    public abstract FavoriteDao_Impl favoriteDao();

    public abstract HiddenChannelDao_Impl hiddenChannelDao();

    public abstract ChannelOrderDao channelOrderDao();

    /**
     * Returns whatever instanceHolder yields for this context; this method adds no caching or
     * locking of its own.
     */
    public static MuskDatabase getInstance(Context context) {
        return instanceHolder.getInstance(context);
    }
}
