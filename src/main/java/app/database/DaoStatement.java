/*
 * Gives Room's SharedSQLiteStatement the SQL text for one fixed UPDATE or DELETE, chosen by kind,
 * whose placeholders the acquirer binds by position starting at 1.
 */
package app.database;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DaoStatement extends SharedSQLiteStatement {
   /**
    * Values 0 to 11 pick a listed statement; any other value, negative ones included, falls to the
    * epgUrl update.
    */
   public final int kind;

   public DaoStatement(RoomDatabase database, int kind) {
      super(database);
      this.kind = kind;
   }

   @Override
   public final String createQuery() {
      switch (this.kind) {
         case 0:
            return "UPDATE channels SET favorite = ? WHERE id = ?";
         case 1:
            return "UPDATE channels SET userOrder = ? WHERE id = ?";
         case 2:
            // Resets userOrder to sortOrder for every channel in one group; playlistId binds at 1
            // and groupTitle at 2.
            return "UPDATE channels SET userOrder = sortOrder WHERE playlistId = ? AND groupTitle = ?";
         case 3:
            return "DELETE FROM channels WHERE playlistId = ?";
         case 4:
            return "DELETE FROM channel_order WHERE playlistId = ? AND groupTitle = ?";
         case 5:
            return "DELETE FROM channel_order WHERE playlistId = ?";
         case 6:
            return "DELETE FROM favorites WHERE playlistId = ? AND groupTitle = ? AND name = ?";
         case 7:
            return "DELETE FROM favorites WHERE playlistId = ?";
         case 8:
            return "DELETE FROM hidden_channels WHERE playlistId = ?";
         case 9:
            // Seven placeholders: the six columns in the order listed, then the id at index 7.
            return "UPDATE playlists SET name = ?, type = ?, url = ?, username = ?, password = ?, epgUrl = ? WHERE id = ?";
         case 10:
            return "UPDATE playlists SET lastRefreshed = ? WHERE id = ?";
         case 11:
            return "DELETE FROM playlists WHERE id = ?";
         default:
            return "UPDATE playlists SET epgUrl = ? WHERE id = ?";
      }
   }
}
