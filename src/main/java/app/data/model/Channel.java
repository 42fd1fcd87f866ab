/*
 * Immutable value holding one playlist channel: identity ids, display and stream strings, ordering
 * numbers, a favorite flag and catch-up settings. The constructor rejects nulls in five string
 * fields. equals, hashCode and toString each cover all sixteen fields, so two channels match only
 * when every field matches.
 */
package app.data.model;

import kotlin.jvm.internal.Intrinsics;
import util.HashCodes;

public final class Channel {
  public final long id;

  public final long playlistId;

  public final String name;

  public final String streamUrl;

  public final String groupTitle;

  public final String logoUrl;

  public final String tvgId;

  public final int sortOrder;

  public final boolean favorite;

  public final String searchName;

  public final int catchupDays;

  public final String catchupType;

  public final String catchupSource;

  public final String channelKey;

  public final int userOrder;

  public final int number;

  public Channel(
      long id,
      long playlistId,
      String name,
      String streamUrl,
      String groupTitle,
      String logoUrl,
      String tvgId,
      int sortOrder,
      boolean favorite,
      String searchName,
      int catchupDays,
      String catchupType,
      String catchupSource,
      String channelKey,
      int userOrder,
      int number) {
    // name, streamUrl, groupTitle, searchName and channelKey must be non-null and fail fast here;
    // logoUrl, tvgId, catchupType and catchupSource may be null and are stored as given.
    Intrinsics.checkNotNullParameter(name, "name");
    Intrinsics.checkNotNullParameter(streamUrl, "streamUrl");
    Intrinsics.checkNotNullParameter(groupTitle, "groupTitle");
    Intrinsics.checkNotNullParameter(searchName, "searchName");
    Intrinsics.checkNotNullParameter(channelKey, "channelKey");
    this.id = id;
    this.playlistId = playlistId;
    this.name = name;
    this.streamUrl = streamUrl;
    this.groupTitle = groupTitle;
    this.logoUrl = logoUrl;
    this.tvgId = tvgId;
    this.sortOrder = sortOrder;
    this.favorite = favorite;
    this.searchName = searchName;
    this.catchupDays = catchupDays;
    this.catchupType = catchupType;
    this.catchupSource = catchupSource;
    this.channelKey = channelKey;
    this.userOrder = userOrder;
    this.number = number;
  }

  /**
   * Fields are compared in declaration order and the first mismatch returns false;
   * Intrinsics.areEqual treats two nulls as equal, which matters for the four nullable strings.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof Channel)) {
      return false;
    }
    Channel channel = (Channel) obj;
    if (this.id != channel.id) {
      return false;
    }
    if (this.playlistId != channel.playlistId) {
      return false;
    }
    if (!Intrinsics.areEqual(this.name, channel.name)) {
      return false;
    }
    if (!Intrinsics.areEqual(this.streamUrl, channel.streamUrl)) {
      return false;
    }
    if (!Intrinsics.areEqual(this.groupTitle, channel.groupTitle)) {
      return false;
    }
    if (!Intrinsics.areEqual(this.logoUrl, channel.logoUrl)) {
      return false;
    }
    if (!Intrinsics.areEqual(this.tvgId, channel.tvgId)) {
      return false;
    }
    if (this.sortOrder != channel.sortOrder) {
      return false;
    }
    if (this.favorite != channel.favorite) {
      return false;
    }
    if (!Intrinsics.areEqual(this.searchName, channel.searchName)) {
      return false;
    }
    if (this.catchupDays != channel.catchupDays) {
      return false;
    }
    if (!Intrinsics.areEqual(this.catchupType, channel.catchupType)) {
      return false;
    }
    if (!Intrinsics.areEqual(this.catchupSource, channel.catchupSource)) {
      return false;
    }
    if (!Intrinsics.areEqual(this.channelKey, channel.channelKey)) {
      return false;
    }
    if (this.userOrder != channel.userOrder) {
      return false;
    }
    return this.number == channel.number;
  }

  @Override
  public int hashCode() {
    // Fields are folded in declaration order with multiplier 31. Each long is reduced to an int by
    // xoring its high 32 bits into its low 32 bits, so id 0x100000002 gives low 2 xor high 1 = 3
    // before playlistId is folded in.
    int hashToGroup =
        HashCodes.combine(
            HashCodes.combine(
                HashCodes.combine(
                    ((int) (this.id ^ (this.id >>> 32)) * 31
                            + (int) (this.playlistId ^ (this.playlistId >>> 32)))
                        * 31,
                    31,
                    this.name),
                31,
                this.streamUrl),
            31,
            this.groupTitle);
    // Nullable strings contribute 0 when null instead of calling hashCode on them.
    String logoUrl = this.logoUrl;
    int hashToLogo = (hashToGroup + (logoUrl == null ? 0 : logoUrl.hashCode())) * 31;
    String tvgId = this.tvgId;
    // The favorite flag contributes 1231 or 1237, the same values Boolean.hashCode uses; sortOrder
    // and catchupDays enter as raw ints.
    int hashToCatchupDays =
        (HashCodes.combine(
                    (((hashToLogo + (tvgId == null ? 0 : tvgId.hashCode())) * 31 + this.sortOrder)
                                * 31
                            + (this.favorite ? 1231 : 1237))
                        * 31,
                    31,
                    this.searchName)
                + this.catchupDays)
            * 31;
    String catchupType = this.catchupType;
    int hashToCatchupType = (hashToCatchupDays + (catchupType == null ? 0 : catchupType.hashCode())) * 31;
    String catchupSource = this.catchupSource;
    // Any change here must stay consistent with equals: every field that equals compares is folded
    // in, ending with number added without a trailing multiply.
    return (HashCodes.combine(
                    (hashToCatchupType + (catchupSource != null ? catchupSource.hashCode() : 0)) * 31, 31, this.channelKey)
                + this.userOrder)
            * 31
        + this.number;
  }

  @Override
  public String toString() {
    // Lists all sixteen fields in declaration order, with strings written verbatim and nulls
    // printed as null.
    return "Channel(id="
        + this.id
        + ", playlistId="
        + this.playlistId
        + ", name="
        + this.name
        + ", streamUrl="
        + this.streamUrl
        + ", groupTitle="
        + this.groupTitle
        + ", logoUrl="
        + this.logoUrl
        + ", tvgId="
        + this.tvgId
        + ", sortOrder="
        + this.sortOrder
        + ", favorite="
        + this.favorite
        + ", searchName="
        + this.searchName
        + ", catchupDays="
        + this.catchupDays
        + ", catchupType="
        + this.catchupType
        + ", catchupSource="
        + this.catchupSource
        + ", channelKey="
        + this.channelKey
        + ", userOrder="
        + this.userOrder
        + ", number="
        + this.number
        + ")";
  }
}
