/*
 * Immutable record marking one channel as a favorite, identified by playlist id, group title and
 * channel name, together with the time it was added. A null group title or name is rejected at
 * construction.
 */
package app.data.model;

import kotlin.jvm.internal.Intrinsics;
import util.HashCodes;

public final class Favorite {
  public final long playlistId;

  public final String groupTitle;

  public final String name;

  public final long addedAt;

  public Favorite(long playlistId, String groupTitle, String name, long addedAt) {
    Intrinsics.checkNotNullParameter(groupTitle, "groupTitle");
    Intrinsics.checkNotNullParameter(name, "name");
    this.playlistId = playlistId;
    this.groupTitle = groupTitle;
    this.name = name;
    this.addedAt = addedAt;
  }

  /**
   * addedAt takes part in equality, so two records for the same channel with different addedAt
   * values are unequal; matching by channel alone has to compare the three key fields directly.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof Favorite)) {
      return false;
    }
    Favorite favorite = (Favorite) obj;
    if (this.playlistId != favorite.playlistId) {
      return false;
    }
    if (!Intrinsics.areEqual(this.groupTitle, favorite.groupTitle)) {
      return false;
    }
    if (!Intrinsics.areEqual(this.name, favorite.name)) {
      return false;
    }
    return this.addedAt == favorite.addedAt;
  }

  /**
   * addedAt is reduced by xoring its high and low 32-bit halves and added last.
   */
  @Override
  public int hashCode() {
    int hashCode = (int) (this.playlistId ^ (this.playlistId >>> 32)) * 31;
    int hashToName = HashCodes.combine(HashCodes.combine(hashCode, 31, this.groupTitle), 31, this.name);
    return hashToName + (int) (this.addedAt ^ (this.addedAt >>> 32));
  }

  @Override
  public String toString() {
    return "Favorite(playlistId="
        + this.playlistId
        + ", groupTitle="
        + this.groupTitle
        + ", name="
        + this.name
        + ", addedAt="
        + this.addedAt
        + ")";
  }
}
