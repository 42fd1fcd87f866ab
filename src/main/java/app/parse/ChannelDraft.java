package app.parse;

/**
 * One #EXTINF entry as read from an M3U file, before it gets its playlist id and stable key.
 */
public final class ChannelDraft {
  public final String name;
  public final String url;
  public final String group;
  public final String logo;
  public final String epgId;
  public final int number;
  public final int catchupDays;
  public final String catchupType;
  public final String catchupSource;

  public ChannelDraft(
      String name,
      String url,
      String group,
      String logo,
      String epgId,
      int number,
      int catchupDays,
      String catchupType,
      String catchupSource) {
    this.name = name;
    this.url = url;
    this.group = group;
    this.logo = logo;
    this.epgId = epgId;
    this.number = number;
    this.catchupDays = catchupDays;
    this.catchupType = catchupType;
    this.catchupSource = catchupSource;
  }
}
