package app.epg;

public final class CachedResult {
  public final int code;
  public final boolean complete;
  public final long time;

  /**
   * Parameter order is code, time, complete, which differs from the field order.
   */
  public CachedResult(int code, long time, boolean complete) {
    this.code = code;
    this.complete = complete;
    this.time = time;
  }
}
