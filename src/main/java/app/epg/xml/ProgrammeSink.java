package app.epg.xml;

import android.database.sqlite.SQLiteStatement;

import kotlin.jvm.internal.Ref;

/**
 * The compiled programme insert that parsed programmes are bound into, and the count of rows
 * inserted through it.
 */
public final class ProgrammeSink {
  public final SQLiteStatement sqlStatement;
  public final Ref.IntRef counter;

  public ProgrammeSink(SQLiteStatement sqlStatement, Ref.IntRef counter) {
    this.sqlStatement = sqlStatement;
    this.counter = counter;
  }
}
