/*
 * Immutable record of one channel's position within a playlist group, keyed by playlist id, group
 * title and channel name. The constructor rejects a null group title or name, and equals, hashCode
 * and toString each cover all four fields.
 */
package app.data.model;

import kotlin.jvm.internal.Intrinsics;
import util.HashCodes;

public final class ChannelOrder {
  public final long playlistId;

  public final String groupTitle;

  public final String name;

  public final int position;

  public ChannelOrder(long playlistId, String groupTitle, String name, int position) {
    Intrinsics.checkNotNullParameter(groupTitle, "groupTitle");
    Intrinsics.checkNotNullParameter(name, "name");
    this.playlistId = playlistId;
    this.groupTitle = groupTitle;
    this.name = name;
    this.position = position;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof ChannelOrder)) {
      return false;
    }
    ChannelOrder order = (ChannelOrder) obj;
    if (this.playlistId != order.playlistId) {
      return false;
    }
    if (!Intrinsics.areEqual(this.groupTitle, order.groupTitle)) {
      return false;
    }
    if (!Intrinsics.areEqual(this.name, order.name)) {
      return false;
    }
    return this.position == order.position;
  }

  /**
   * Folds playlistId, groupTitle and name with multiplier 31, then adds position without a further
   * multiply, so positions 3 and 4 for the same key give hashes exactly one apart.
   */
  @Override
  public int hashCode() {
    int hashCode = (int) (this.playlistId ^ (this.playlistId >>> 32)) * 31;
    int hashToName = HashCodes.combine(HashCodes.combine(hashCode, 31, this.groupTitle), 31, this.name);
    return this.position + hashToName;
  }

  @Override
  public String toString() {
    return "ChannelOrder(playlistId="
        + this.playlistId
        + ", groupTitle="
        + this.groupTitle
        + ", name="
        + this.name
        + ", position="
        + this.position
        + ")";
  }
}
