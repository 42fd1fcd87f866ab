package app.database;

import m1.y_2;

import java.util.concurrent.Callable;

// Binds the id to a DAO's one-argument statement and executes it inside a transaction
public final class StatementRunner implements Callable {
   /**
    * Picks the owner's class: 0 ChannelDao, 1 ChannelOrderDao, 2 ClearOrderAction, 3 CategoryDao,
    * any other value ClearPlaylistAction. An owner of another class throws ClassCastException at
    * the cast.
    */
   public final int kind;
   public final long id;
   public final Object owner;

   public StatementRunner(Object owner, long id, int kind) {
      this.kind = kind;
      this.id = id;
      this.owner = owner;
   }

   @Override
   public final Object call() {
      switch (this.kind) {
         case 0: {
            ChannelDao channelDao = (ChannelDao)this.owner;
            y_2 statement = (DaoStatement)channelDao.deleteStatement;
            m1.s_2 database = (m1.s_2)channelDao.roomDatabase;
            r1.j compiled = statement.a();
            // Only index 1 is bound, so each owner's deleteStatement must have the id as its only
            // placeholder.
            compiled.p(1, this.id);
            try {
               database.b();
               try {
                  // database.l runs only when compiled.i returns without throwing; database.i runs
                  // either way.
                  compiled.i();
                  database.l();
               } finally {
                  database.i();
               }
            } finally {
               // Runs even when database.b or the execution throws, so the compiled statement
               // always goes back to d.
               statement.d(compiled);
            }
            return A2.h_2.a;
         }
         case 1: {
            ChannelOrderDao orderDao = (ChannelOrderDao)this.owner;
            y_2 statement = (DaoStatement)orderDao.deleteStatement;
            m1.s_2 database = (m1.s_2)orderDao.roomDatabase;
            r1.j compiled = statement.a();
            compiled.p(1, this.id);
            try {
               database.b();
               try {
                  compiled.i();
                  database.l();
               } finally {
                  database.i();
               }
            } finally {
               statement.d(compiled);
            }
            return A2.h_2.a;
         }
         case 2: {
            ClearOrderAction orderAction = (ClearOrderAction)this.owner;
            y_2 statement = (DaoStatement)orderAction.deleteStatement;
            m1.s_2 database = (m1.s_2)orderAction.roomDatabase;
            r1.j compiled = statement.a();
            compiled.p(1, this.id);
            try {
               database.b();
               try {
                  compiled.i();
                  database.l();
               } finally {
                  database.i();
               }
            } finally {
               statement.d(compiled);
            }
            return A2.h_2.a;
         }
         case 3: {
            CategoryDao categoryDao = (CategoryDao)this.owner;
            y_2 statement = (DaoStatement)categoryDao.deleteStatement;
            m1.s_2 database = (m1.s_2)categoryDao.roomDatabase;
            r1.j compiled = statement.a();
            compiled.p(1, this.id);
            try {
               database.b();
               try {
                  compiled.i();
                  database.l();
               } finally {
                  database.i();
               }
            } finally {
               statement.d(compiled);
            }
            return A2.h_2.a;
         }
         // Reached for every kind other than 0 to 3, including negative ones.
         default: {
            ClearPlaylistAction playlistAction = (ClearPlaylistAction)this.owner;
            y_2 statement = (DaoStatement)playlistAction.deleteStatement;
            m1.s_2 database = (m1.s_2)playlistAction.roomDatabase;
            r1.j compiled = statement.a();
            compiled.p(1, this.id);
            try {
               database.b();
               try {
                  compiled.i();
                  database.l();
               } finally {
                  database.i();
               }
            } finally {
               statement.d(compiled);
            }
            return A2.h_2.a;
         }
      }
   }
}
