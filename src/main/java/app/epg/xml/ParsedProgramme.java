package app.epg.xml;

/**
 * One programme element as read from the feed. channelId is the installed channel id it matched;
 * stop is Long.MIN_VALUE when the element has no readable stop time.
 */
public final class ParsedProgramme {
  public final String channelId;
  public final long start;
  public final long stop;
  public final String title;
  public final String description;

  public ParsedProgramme(String channelId, long start, long stop, String title, String description) {
    this.channelId = channelId;
    this.start = start;
    this.stop = stop;
    this.title = title;
    this.description = description;
  }
}
