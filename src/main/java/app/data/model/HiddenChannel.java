/*
 * Immutable record of a channel hidden from a playlist, identified only by playlist id, group
 * title and channel name; both strings must be non-null, and equals and hashCode use exactly these
 * three fields.
 */
package app.data.model;

import kotlin.jvm.internal.Intrinsics;
import util.HashCodes;

public final class HiddenChannel {
  public final long playlistId;

  public final String groupTitle;

  public final String name;

  public HiddenChannel(long playlistId, String groupTitle, String name) {
    Intrinsics.checkNotNullParameter(groupTitle, "groupTitle");
    Intrinsics.checkNotNullParameter(name, "name");
    this.playlistId = playlistId;
    this.groupTitle = groupTitle;
    this.name = name;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof HiddenChannel)) {
      return false;
    }
    HiddenChannel hiddenChannel = (HiddenChannel) obj;
    if (this.playlistId != hiddenChannel.playlistId) {
      return false;
    }
    if (!Intrinsics.areEqual(this.groupTitle, hiddenChannel.groupTitle)) {
      return false;
    }
    return Intrinsics.areEqual(this.name, hiddenChannel.name);
  }

  /**
   * name is dereferenced without a null guard, relying on the constructor check; its hash is added
   * after the group fold with no trailing multiply.
   */
  @Override
  public int hashCode() {
    int hashCode = (int) (this.playlistId ^ (this.playlistId >>> 32)) * 31;
    int hashToGroup = HashCodes.combine(hashCode, 31, this.groupTitle);
    return this.name.hashCode() + hashToGroup;
  }

  @Override
  public String toString() {
    return "HiddenChannel(playlistId="
        + this.playlistId
        + ", groupTitle="
        + this.groupTitle
        + ", name="
        + this.name
        + ")";
  }
}
