package app.epg;

public final class GuideRefreshResult {
  public final int count;
  public final boolean hadError;
  public final long channelHash;

  /**
   * Parameter order is count, channelHash, hadError, which differs from the field order.
   */
  public GuideRefreshResult(int count, long channelHash, boolean hadError) {
    this.count = count;
    this.hadError = hadError;
    this.channelHash = channelHash;
  }
}
