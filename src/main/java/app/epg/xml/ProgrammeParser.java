package app.epg.xml;

import java.io.IOException;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads one XMLTV programme element.
 */
public final class ProgrammeParser {
  private ProgrammeParser() {
  }

  /**
   * Reads the programme whose start tag the parser stands on, through its end tag. Returns null when
   * the channel or start is missing, the channel maps to no installed id ("" from idMapper), or
   * timeFilter rejects the programme's times. A programme without a stop is checked by its start
   * alone, and its stop is Long.MIN_VALUE.
   */
  public static ParsedProgramme parse(XmlPullParser parser, Function1 idMapper, Function2 timeFilter) throws XmlPullParserException, IOException {
    String channel = parser.getAttributeValue(null, "channel");
    long start = parseTime(parser.getAttributeValue(null, "start"));
    long stop = parseTime(parser.getAttributeValue(null, "stop"));
    String title = null;
    String description = null;
    int depth = parser.getDepth();
    // Only direct children are read; the first title and desc win and other elements are passed over.
    while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() > depth) {
      int event = parser.getEventType();
      if (event == XmlPullParser.END_DOCUMENT) {
        throw new XmlPullParserException("Feed ends inside a programme", parser, null);
      }
      if (event != XmlPullParser.START_TAG || parser.getDepth() != depth + 1) {
        continue;
      }
      String name = parser.getName();
      if (title == null && "title".equals(name)) {
        title = parser.nextText();
      } else if (description == null && "desc".equals(name)) {
        description = parser.nextText();
      }
    }

    if (channel == null || start == Long.MIN_VALUE) {
      return null;
    }
    String channelId = (String) idMapper.invoke(channel);
    if (channelId.isEmpty()) {
      return null;
    }
    if (!(Boolean) timeFilter.invoke(start, stop == Long.MIN_VALUE ? Long.MAX_VALUE : stop)) {
      return null;
    }
    return new ParsedProgramme(channelId, start, stop, title == null ? "" : title, description);
  }

  /**
   * Reads an XMLTV time, "yyyyMMddHHmmss" and an optional "+hhmm"/"-hhmm" offset (UTC without one),
   * as epoch milliseconds; Long.MIN_VALUE when it is missing or unreadable.
   */
  static long parseTime(String value) {
    if (value == null || value.length() < 14 || !digits(value, 0, 14)) {
      return Long.MIN_VALUE;
    }
    int year = number(value, 0, 4);
    int month = number(value, 4, 6);
    int day = number(value, 6, 8);
    // days since 1970-01-01 in the proleptic Gregorian calendar, counting years from March
    int y = month <= 2 ? year - 1 : year;
    int era = Math.floorDiv(y, 400);
    int yearOfEra = y - era * 400;
    int dayOfYear = (153 * (month + (month > 2 ? -3 : 9)) + 2) / 5 + day - 1;
    int dayOfEra = yearOfEra * 365 + yearOfEra / 4 - yearOfEra / 100 + dayOfYear;
    long days = era * 146097L + dayOfEra - 719468L;
    long millis = ((days * 24 + number(value, 8, 10)) * 60 + number(value, 10, 12)) * 60000L + number(value, 12, 14) * 1000L;
    String zone = value.substring(14).trim();
    if (zone.length() == 5 && (zone.charAt(0) == '+' || zone.charAt(0) == '-') && digits(zone, 1, 5)) {
      long offset = (number(zone, 1, 3) * 60L + number(zone, 3, 5)) * 60000L;
      millis -= zone.charAt(0) == '+' ? offset : -offset;
    }
    return millis;
  }

  private static boolean digits(String value, int from, int to) {
    for (int i = from; i < to; i++) {
      if (value.charAt(i) < '0' || value.charAt(i) > '9') {
        return false;
      }
    }
    return true;
  }

  private static int number(String value, int from, int to) {
    return Integer.parseInt(value.substring(from, to));
  }
}
