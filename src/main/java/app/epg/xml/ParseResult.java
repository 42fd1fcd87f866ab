package app.epg.xml;

/**
 * The outcome of one feed parse: the number of programmes handed to the insert action, and the XML
 * or read error that ended the parse early, or null.
 */
public final class ParseResult {
  public final int code;
  public final Exception error;

  public ParseResult(int code, Exception error) {
    this.code = code;
    this.error = error;
  }
}
