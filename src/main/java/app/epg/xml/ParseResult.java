package app.epg.xml;

/**
 * The outcome of one feed parse: the number of programmes handed to the insert action, and the XML
 * or read error that ended the parse early, or null.
 */
public final class ParseResult {
  public final int count;
  public final Exception error;

  public ParseResult(int count, Exception error) {
    this.count = count;
    this.error = error;
  }
}
