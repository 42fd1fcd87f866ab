/*
 * Turns app entities into rows for Room's EntityInsertionAdapter: createQuery supplies the INSERT
 * text and bind fills its placeholders from one entity, and both switch on the same kind, fixed at
 * construction. The column list in each query and the bind indexes for that kind must change
 * together, since a column added to one side alone shifts every later index. Nullable text columns
 * go through bindNull when empty; other strings and numbers are bound directly.
 */
package app.database;

import app.data.model.ChannelOrder;
import app.data.model.Channel;
import app.data.model.Favorite;
import app.data.model.HiddenChannel;
import app.data.model.Playlist;
import app.data.model.PlaylistType;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;

import androidx.sqlite.db.SupportSQLiteStatement;

import kotlin.jvm.internal.Intrinsics;

/**
 * Binds one entity type per kind into a fixed INSERT: 0 channels, 1 channel_order, 2 and 3
 * favorites, 4 hidden_channels, and any other value playlists. The cast in bind throws if the entity
 * does not match the kind.
 */
public final class EntityInserter extends EntityInsertionAdapter {
   /**
    * Set once by a constructor: the database-only one fixes 3, the one taking a PlaylistDao_Impl
    * fixes 5, and the two-argument one takes any value.
    */
   public final int kind;

   public EntityInserter(RoomDatabase database) {
      super(database);
      // Kind 3 selects the INSERT OR IGNORE into favorites.
      this.kind = 3;
   }

   @Override
   public final String createQuery() {
      switch (this.kind) {
         case 0:
            // nullif(?, 0) stores a bound id of 0 as NULL; any other id goes in as given, and OR
            // ABORT makes an insert that conflicts with an existing row fail.
            return "INSERT OR ABORT INTO `channels` (`id`,`playlistId`,`name`,`streamUrl`,`groupTitle`,`logoUrl`,`tvgId`,`sortOrder`,`favorite`,`searchName`,`catchupDays`,`catchupType`,`catchupSource`,`channelKey`,`userOrder`,`number`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
         case 1:
            return "INSERT OR REPLACE INTO `channel_order` (`playlistId`,`groupTitle`,`name`,`position`) VALUES (?,?,?,?)";
         case 2:
            return "INSERT OR REPLACE INTO `favorites` (`playlistId`,`groupTitle`,`name`,`addedAt`) VALUES (?,?,?,?)";
         case 3:
            // Kinds 2 and 3 bind identically and differ only in conflict handling: REPLACE deletes
            // the clashing favorites row and writes the new one, IGNORE keeps the old row and
            // drops the new.
            return "INSERT OR IGNORE INTO `favorites` (`playlistId`,`groupTitle`,`name`,`addedAt`) VALUES (?,?,?,?)";
         case 4:
            return "INSERT OR IGNORE INTO `hidden_channels` (`playlistId`,`groupTitle`,`name`) VALUES (?,?,?)";
         default:
            return "INSERT OR ABORT INTO `playlists` (`id`,`name`,`type`,`url`,`username`,`password`,`epgUrl`,`lastRefreshed`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }
   }

   @Override
   public final void bind(SupportSQLiteStatement statement, Object entity) {
      // Bind indexes are one-based and follow the column list that createQuery returns for the same kind.
      int kind = this.kind;
      if (kind != 0) {
         if (kind != 1) {
            if (kind != 2) {
               if (kind != 3) {
                  if (kind != 4) {
                     Playlist playlist = (Playlist)entity;
                     statement.bindLong(1, playlist.playlistId);
                     statement.bindString(2, playlist.name);
                     PlaylistType type = playlist.type;
                     // Throws if type is null, before the later columns are bound; the stored text
                     // is the constant's name(), so renaming a PlaylistType constant changes what
                     // is written.
                     Intrinsics.checkNotNullParameter(type, "type");
                     statement.bindString(3, type.name());
                     statement.bindString(4, playlist.url);
                     String value = playlist.username;
                     // Nullable columns are bound through bindNull when they are null. The remaining
                     // strings go to bindString without a null check.
                     if (value == null) {
                        statement.bindNull(5);
                     } else {
                        statement.bindString(5, value);
                     }

                     value = playlist.password;
                     if (value == null) {
                        statement.bindNull(6);
                     } else {
                        statement.bindString(6, value);
                     }

                     value = playlist.epgUrl;
                     if (value == null) {
                        statement.bindNull(7);
                     } else {
                        statement.bindString(7, value);
                     }

                     statement.bindLong(8, playlist.lastRefreshed);
                  } else {
                     HiddenChannel hiddenChannel = (HiddenChannel)entity;
                     statement.bindLong(1, hiddenChannel.playlistId);
                     statement.bindString(2, hiddenChannel.groupTitle);
                     statement.bindString(3, hiddenChannel.name);
                  }
               } else {
                  // Same bindings as kind 2; only the SQL that createQuery returns for kind 3
                  // differs.
                  Favorite favorite = (Favorite)entity;
                  statement.bindLong(1, favorite.playlistId);
                  statement.bindString(2, favorite.groupTitle);
                  statement.bindString(3, favorite.name);
                  statement.bindLong(4, favorite.addedAt);
               }
            } else {
               Favorite favorite = (Favorite)entity;
               statement.bindLong(1, favorite.playlistId);
               statement.bindString(2, favorite.groupTitle);
               statement.bindString(3, favorite.name);
               statement.bindLong(4, favorite.addedAt);
            }
         } else {
            // position is bound as a long at index 4, after playlistId, groupTitle and name.
            ChannelOrder order = (ChannelOrder)entity;
            statement.bindLong(1, order.playlistId);
            statement.bindString(2, order.groupTitle);
            statement.bindString(3, order.name);
            statement.bindLong(4, order.position);
         }
      } else {
         Channel channel = (Channel)entity;
         // Bound at 1 where the query wraps it in nullif, so a channel whose id is 0 is inserted
         // with a NULL id.
         statement.bindLong(1, channel.id);
         statement.bindLong(2, channel.playlistId);
         statement.bindString(3, channel.name);
         statement.bindString(4, channel.streamUrl);
         statement.bindString(5, channel.groupTitle);
         String value = channel.logoUrl;
         if (value == null) {
            statement.bindNull(6);
         } else {
            statement.bindString(6, value);
         }

         value = channel.tvgId;
         if (value == null) {
            statement.bindNull(7);
         } else {
            statement.bindString(7, value);
         }

         statement.bindLong(8, channel.sortOrder);
         // Stores the boolean as 1 or 0; QueryRunner reads any nonzero value back as true.
         statement.bindLong(9, (long)(channel.favorite ? 1 : 0));
         statement.bindString(10, channel.searchName);
         statement.bindLong(11, channel.catchupDays);
         value = channel.catchupType;
         if (value == null) {
            statement.bindNull(12);
         } else {
            statement.bindString(12, value);
         }

         value = channel.catchupSource;
         if (value == null) {
            statement.bindNull(13);
         } else {
            statement.bindString(13, value);
         }

         // channelKey and searchName go to bindString with no null branch, unlike the four
         // optional text columns.
         statement.bindString(14, channel.channelKey);
         statement.bindLong(15, channel.userOrder);
         statement.bindLong(16, channel.number);
      }
   }

   public EntityInserter(RoomDatabase database, int kind) {
      super(database);
      this.kind = kind;
   }

   public EntityInserter(PlaylistDao_Impl owner, RoomDatabase database) {
      super(database);
      // The owner is accepted but not stored; kind 5 reaches the default branches, the playlists
      // INSERT and the Playlist binding.
      this.kind = 5;
   }
}
