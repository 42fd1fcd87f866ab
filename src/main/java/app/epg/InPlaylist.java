/*
 * Result variant wrapping a Channel; equals and hashCode delegate to the channel, so two
 * InPlaylist values are equal exactly when their channels are. toString embeds the channel's own
 * string form.
 */
package app.epg;

import app.data.model.Channel;

import kotlin.jvm.internal.Intrinsics;

public final class InPlaylist implements ChannelResult {
  public final Channel channel;

  public InPlaylist(Channel channel) {
    this.channel = channel;
  }

  public int hashCode() {
    return this.channel.hashCode();
  }

  public boolean equals(Object other) {
    Boolean equal;
    if (this == other) {
      equal = true;
    } else if (!(other instanceof InPlaylist)) {
      equal = false;
    } else if (!Intrinsics.areEqual(this.channel, ((InPlaylist)other).channel)) {
      equal = false;
    } else {
      equal = true;
    }

    return equal;
  }

  public String toString() {
    return "InPlaylist(channel=" + this.channel + ")";
  }
}
