/*
 * Lazily opens the app's Room database file and caches it in the static MuskDatabase.instance,
 * which every later getInstance call returns without taking a lock.
 */
package app.common;

import android.content.Context;

import androidx.room.Room;

import com.elrizo.tv.data.db.MuskDatabase;

import kotlin.jvm.internal.Intrinsics;

/**
 * MuskDatabase's companion: opens the shared database once, with every migration, and hands the
 * same instance out afterwards.
 */
public final class DatabaseProvider {
   public final int kind;

   public DatabaseProvider(int kind) {
      this.kind = kind;
   }

   public final MuskDatabase getInstance(Context context) {
      Intrinsics.checkNotNullParameter(context, "context");
      MuskDatabase database = MuskDatabase.instance;
      if (database != null) {
         return database;
      }
      synchronized (this) {
         // Read again under the lock because another thread may have built the database while this
         // one waited; without this second check two instances could be opened.
         database = MuskDatabase.instance;
         if (database == null) {
            // The application context keeps the cached database from holding a short-lived context
            // such as an activity. The eleven migrations let Room lift a file at any version from
            // 1 to 12, e.g. a version 3 file runs 3to4 through 11to12 in order.
            database = Room.databaseBuilder(context.getApplicationContext(), MuskDatabase.class, "elrizo.db")
                  .addMigrations(
                        MuskDatabase.migration1to2,
                        MuskDatabase.migration2to3,
                        MuskDatabase.migration3to4,
                        MuskDatabase.migration4to5,
                        MuskDatabase.migration5to6,
                        MuskDatabase.migration6to7,
                        MuskDatabase.migration7to8,
                        MuskDatabase.migration8to9,
                        MuskDatabase.migration9to10,
                        MuskDatabase.migration10to11,
                        MuskDatabase.migration11to12)
                  .build();
            MuskDatabase.instance = database;
         }
         return database;
      }
   }
}
