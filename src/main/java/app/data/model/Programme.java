/*
 * Immutable EPG programme entry: an id, the EPG channel it belongs to, a start and stop time, and
 * title texts. containsNow tests the entry against the system clock; equals, hashCode and toString
 * cover all seven fields.
 */
package app.data.model;

import kotlin.jvm.internal.Intrinsics;
import util.HashCodes;

public final class Programme {
  public final long programmeId;

  public final String epgChannelId;

  public final long start;

  public final long stop;

  public final String title;

  public final String description;

  public final String searchTitle;

  /**
   * No null checks run here, so any string may be null at construction; equals handles nulls
   * through Intrinsics.areEqual.
   */
  public Programme(
      long programmeId,
      String epgChannelId,
      long start,
      long stop,
      String title,
      String description,
      String searchTitle) {
    this.programmeId = programmeId;
    this.epgChannelId = epgChannelId;
    this.start = start;
    this.stop = stop;
    this.title = title;
    this.description = description;
    this.searchTitle = searchTitle;
  }

  /** Whether the programme is on air now. */
  public boolean containsNow() {
    long now = System.currentTimeMillis();
    return start <= now && now < stop;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof Programme)) {
      return false;
    }
    Programme programme = (Programme) obj;
    if (this.programmeId != programme.programmeId) {
      return false;
    }
    if (!Intrinsics.areEqual(this.epgChannelId, programme.epgChannelId)) {
      return false;
    }
    if (this.start != programme.start) {
      return false;
    }
    if (this.stop != programme.stop) {
      return false;
    }
    if (!Intrinsics.areEqual(this.title, programme.title)) {
      return false;
    }
    if (!Intrinsics.areEqual(this.description, programme.description)) {
      return false;
    }
    return Intrinsics.areEqual(this.searchTitle, programme.searchTitle);
  }

  @Override
  public int hashCode() {
    int hashCode = (int) (this.programmeId ^ (this.programmeId >>> 32)) * 31;
    int hashToChannel = HashCodes.combine(hashCode, 31, this.epgChannelId);
    int hashToStop =
        ((hashToChannel + (int) (this.start ^ (this.start >>> 32))) * 31
                + (int) (this.stop ^ (this.stop >>> 32)))
            * 31;
    int hashToTitle = HashCodes.combine(hashToStop, 31, this.title);
    String description = this.description;
    // Unlike description, searchTitle gets no null guard here, so hashing needs a non-null
    // searchTitle; epgChannelId and title go through HashCodes.combine.
    return this.searchTitle.hashCode() + ((hashToTitle + (description == null ? 0 : description.hashCode())) * 31);
  }

  @Override
  public String toString() {
    return "Programme(id="
        + this.programmeId
        + ", epgChannelId="
        + this.epgChannelId
        + ", start="
        + this.start
        + ", stop="
        + this.stop
        + ", title="
        + this.title
        + ", description="
        + this.description
        + ", searchTitle="
        + this.searchTitle
        + ")";
  }
}
