/*
 * Writes one parsed programme as a row through the sink's prepared insert statement, skipping
 * programmes that end before minStart. The channel id is first passed through
 * EpgRepository.matchChannelId with the shared pending and seen collections.
 */
package app.epg;

import android.database.sqlite.SQLiteStatement;

import app.epg.xml.ParsedProgramme;
import app.epg.xml.ProgrammeSink;
import app.search.SearchTerms;

import java.util.HashMap;
import java.util.HashSet;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

public final class ProgrammeInsertAction implements Function1 {
  public final long minStart;
  public final ProgrammeSink sink;
  public final HashMap pending;
  public final HashSet seen;

  public ProgrammeInsertAction(long minStart, ProgrammeSink sink, HashMap pending, HashSet seen) {
    this.minStart = minStart;
    this.sink = sink;
    this.pending = pending;
    this.seen = seen;
  }

  @Override
  public final Object invoke(Object programmeArg) {
    try {
      ParsedProgramme programme = (ParsedProgramme) programmeArg;
      long stop = programme.stop;
      // A programme ending exactly at minStart is still written.
      if (stop >= this.minStart) {
        String channelId = EpgRepository.matchChannelId(this.pending, this.seen, programme.channelId);
        long start = programme.start;
        String title = programme.title;
        String description = programme.description;
        String searchTitle = SearchTerms.normalize(title);
        SQLiteStatement insert = sink.sqlStatement;
        // The counter lives in the sink, so the count runs on across every programme written to
        // it, not per call.
        Ref.IntRef counter = sink.counter;
        // Bind order is channel id, start, stop, title, description, search title; the sink's
        // statement must take its parameters in that order.
        insert.bindString(1, channelId);
        insert.bindLong(2, start);
        insert.bindLong(3, stop);
        insert.bindString(4, title);
        // bindString rejects null, so a missing description is bound as SQL NULL.
        if (description == null) {
          insert.bindNull(5);
        } else {
          insert.bindString(5, description);
        }

        insert.bindString(6, searchTitle);
        insert.executeInsert();
        // short pause after every 2000 inserted rows
        if (++counter.element % 2000 == 0) {
          Thread.sleep(15L);
        }
      }

      return Unit.INSTANCE;
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  // rethrows checked exceptions without declaring them
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
