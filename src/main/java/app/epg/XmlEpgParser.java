/*
 * Turns each programme start tag into a ParsedProgramme through ProgrammeParser, with a channel id
 * mapper and a TimeRangeFilter, and hands every accepted one to a single ProgrammeInsertAction
 * bound to the sink. Programmes with no stop wait per channel until the channel's next programme
 * or the end of input closes them. XML and IO errors end the loop without propagating.
 */
package app.epg;

import android.util.Xml;

import app.epg.xml.ParseResult;
import app.epg.xml.ParsedProgramme;
import app.epg.xml.ProgrammeParser;
import app.epg.xml.ProgrammeSink;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Streams programme elements into the insert action and closes programmes that lack a stop time.
 * Stores the count and any read error in parsed.
 */
public final class XmlEpgParser implements Function1 {
  public final Ref.ObjectRef parsed;
  public final BufferedInputStream input;
  public final HashMap pending;
  public final HashSet seen;
  public final long startTime;
  public final long endTime;
  public final long minStart;

  public XmlEpgParser(Ref.ObjectRef parsed, BufferedInputStream input, HashMap pending, HashSet seen, long startTime, long endTime, long minStart) {
    this.parsed = parsed;
    this.input = input;
    this.pending = pending;
    this.seen = seen;
    this.startTime = startTime;
    this.endTime = endTime;
    this.minStart = minStart;
  }

  @Override
  public final Object invoke(Object sinkArg) {
    try {
      ProgrammeSink sink = (ProgrammeSink) sinkArg;
      // Maps channel ids with the same pending and seen collections the insert action uses.
      Function1 idMapper = id -> EpgRepository.matchChannelId(this.pending, this.seen, (String) id);
      TimeRangeFilter timeFilter = new TimeRangeFilter(this.startTime, this.endTime);
      ProgrammeInsertAction insert = new ProgrammeInsertAction(this.minStart, sink, this.pending, this.seen);
      XmlPullParser parser = Xml.newPullParser();

      // The parser may not support relaxed mode; the exception is caught and discarded, so parsing
      // goes on in its default mode.
      try {
        parser.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true);
      } catch (Throwable e) {
        ResultKt.createFailure(e);
      }

      int count = 0;
      // With namespaces off, getName returns the tag name as written, prefix included.
      parser.setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces", false);
      // programmes without a stop time, per channel, until the channel's next programme arrives
      HashMap started = new HashMap();
      Exception error = null;

      try {
        // A null encoding lets the parser detect it from the stream.
        parser.setInput(this.input, null);

        for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
          if (eventType != XmlPullParser.START_TAG || !Intrinsics.areEqual(parser.getName(), "programme")) {
            continue;
          }

          ParsedProgramme programme = ProgrammeParser.parse(parser, idMapper, timeFilter);
          // A null result is skipped and not counted.
          if (programme == null) {
            continue;
          }

          // remove both fetches and clears the channel's open programme, so each one is closed at
          // most once.
          ParsedProgramme previous = (ParsedProgramme) started.remove(programme.channelId);
          if (previous != null) {
            // the open programme ends where this one starts, or one hour after its start if that gap is implausible
            long stop = programme.start;
            long previousStart = previous.start;
            // 43200000 ms is 12 hours and 3600000 ms one hour: an open programme starting at 10:00
            // closes at 11:30 if the next starts then, but at 11:00 if the next starts at 23:00 or
            // at or before 10:00.
            if (stop <= previousStart || stop - previousStart > 43200000L) {
              stop = previousStart + 3600000L;
            }

            ParsedProgramme closed = new ParsedProgramme(previous.channelId, previousStart, stop, previous.title, previous.description);
            // count includes every programme passed to insert, even those it then skips for ending
            // before minStart.
            ++count;
            insert.invoke(closed);
          }

          // A stop of Long.MIN_VALUE means none was given, so the programme waits in started.
          if (programme.stop == Long.MIN_VALUE) {
            started.put(programme.channelId, programme);
          } else {
            ++count;
            insert.invoke(programme);
          }
        }
      } catch (XmlPullParserException e) {
        error = e;
      } catch (IOException e) {
        error = e;
      }

      // Runs after errors too, so programmes still open are written with a one-hour length;
      // HashMap order leaves their insert order unspecified.
      for (Object value : started.values()) {
        ParsedProgramme open = (ParsedProgramme) value;
        long start = open.start;
        ParsedProgramme closed = new ParsedProgramme(open.channelId, start, start + 3600000L, open.title, open.description);
        ++count;
        insert.invoke(closed);
      }

      this.parsed.element = new ParseResult(count, error);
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
