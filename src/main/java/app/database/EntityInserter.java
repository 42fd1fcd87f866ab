package app.database;

import app.data.model.ChannelOrder;
import app.data.model.Channel;
import app.data.model.Favorite;
import app.data.model.HiddenChannel;
import app.data.model.Playlist;
import app.data.model.PlaylistType;

/**
 * Binds one entity type per kind into a fixed INSERT: 0 channels, 1 channel_order, 2 and 3
 * favorites, 4 hidden_channels, and any other value playlists. The cast in e throws if the entity
 * does not match the kind.
 */
public final class EntityInserter extends m1.j {
   public final int kind;

   /**
    * This constructor always uses kind 3, the favorites insert that ignores conflicts.
    */
   public EntityInserter(m1.s_2 database) {
      super(database, 0);
      this.kind = 3;
   }

   @Override
   public final String c() {
      switch (this.kind) {
         case 0:
            // nullif turns an id of 0 into NULL, so a Channel with id 0 is inserted with a NULL
            // id.
            return "INSERT OR ABORT INTO `channels` (`id`,`playlistId`,`name`,`streamUrl`,`groupTitle`,`logoUrl`,`tvgId`,`sortOrder`,`favorite`,`searchName`,`catchupDays`,`catchupType`,`catchupSource`,`channelKey`,`userOrder`,`number`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
         case 1:
            return "INSERT OR REPLACE INTO `channel_order` (`playlistId`,`groupTitle`,`name`,`position`) VALUES (?,?,?,?)";
         case 2:
            // Kinds 2 and 3 bind the same columns. Kind 2 replaces a conflicting row; kind 3 keeps
            // the existing row and skips the new one.
            return "INSERT OR REPLACE INTO `favorites` (`playlistId`,`groupTitle`,`name`,`addedAt`) VALUES (?,?,?,?)";
         case 3:
            return "INSERT OR IGNORE INTO `favorites` (`playlistId`,`groupTitle`,`name`,`addedAt`) VALUES (?,?,?,?)";
         case 4:
            return "INSERT OR IGNORE INTO `hidden_channels` (`playlistId`,`groupTitle`,`name`) VALUES (?,?,?)";
         default:
            return "INSERT OR ABORT INTO `playlists` (`id`,`name`,`type`,`url`,`username`,`password`,`epgUrl`,`lastRefreshed`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }
   }

   @Override
   public final void e(r1.j statement, Object entity) {
      // Bind indexes are one-based and follow the column list that c returns for the same kind. p
      // and f take the index first, while x takes the value first.
      int kind = this.kind;
      if (kind != 0) {
         if (kind != 1) {
            if (kind != 2) {
               if (kind != 3) {
                  if (kind != 4) {
                     Playlist playlist = (Playlist)entity;
                     statement.p(1, playlist.id);
                     statement.x(playlist.name, 2);
                     PlaylistType type = playlist.type;
                     N2.h_2.e(type, "type");
                     // The enum constant's name is stored, so renaming a PlaylistType constant
                     // changes the stored text.
                     statement.x(type.name(), 3);
                     statement.x(playlist.url, 4);
                     String value = playlist.username;
                     // Nullable columns are bound through f when they are null. The remaining
                     // strings go to x without a null check.
                     if (value == null) {
                        statement.f(5);
                     } else {
                        statement.x(value, 5);
                     }

                     value = playlist.password;
                     if (value == null) {
                        statement.f(6);
                     } else {
                        statement.x(value, 6);
                     }

                     value = playlist.epgUrl;
                     if (value == null) {
                        statement.f(7);
                     } else {
                        statement.x(value, 7);
                     }

                     statement.p(8, playlist.lastRefreshed);
                  } else {
                     HiddenChannel hiddenChannel = (HiddenChannel)entity;
                     statement.p(1, hiddenChannel.playlistId);
                     statement.x(hiddenChannel.groupTitle, 2);
                     statement.x(hiddenChannel.name, 3);
                  }
               } else {
                  Favorite favorite = (Favorite)entity;
                  statement.p(1, favorite.playlistId);
                  statement.x(favorite.groupTitle, 2);
                  statement.x(favorite.name, 3);
                  statement.p(4, favorite.addedAt);
               }
            } else {
               Favorite favorite = (Favorite)entity;
               statement.p(1, favorite.playlistId);
               statement.x(favorite.groupTitle, 2);
               statement.x(favorite.name, 3);
               statement.p(4, favorite.addedAt);
            }
         } else {
            ChannelOrder order = (ChannelOrder)entity;
            statement.p(1, order.playlistId);
            statement.x(order.groupTitle, 2);
            statement.x(order.name, 3);
            statement.p(4, order.position);
         }
      } else {
         Channel channel = (Channel)entity;
         statement.p(1, channel.id);
         statement.p(2, channel.playlistId);
         statement.x(channel.name, 3);
         statement.x(channel.streamUrl, 4);
         statement.x(channel.groupTitle, 5);
         String value = channel.logoUrl;
         if (value == null) {
            statement.f(6);
         } else {
            statement.x(value, 6);
         }

         value = channel.tvgId;
         if (value == null) {
            statement.f(7);
         } else {
            statement.x(value, 7);
         }

         statement.p(8, channel.sortOrder);
         // Stored as 1 for true and 0 for false.
         statement.p(9, (long)(channel.favorite ? 1 : 0));
         statement.x(channel.searchName, 10);
         statement.p(11, channel.catchupDays);
         value = channel.catchupType;
         if (value == null) {
            statement.f(12);
         } else {
            statement.x(value, 12);
         }

         value = channel.catchupSource;
         if (value == null) {
            statement.f(13);
         } else {
            statement.x(value, 13);
         }

         statement.x(channel.channelKey, 14);
         statement.p(15, channel.userOrder);
         statement.p(16, channel.number);
      }
   }

   public EntityInserter(m1.s_2 database, int kind) {
      super(database);
      this.kind = kind;
   }

   /**
    * The owner argument is not kept, and the kind is always 5, the playlists insert.
    */
   public EntityInserter(ClearPlaylistAction owner, m1.s_2 database) {
      super(database);
      this.kind = 5;
   }
}
