package util;

import app.data.model.Channel;

/**
 * Stable channel keys: the group title and the name joined by char(31), as the v9 migration fills
 * the channelKey column. A repeat of the same group and name carries a further char(31) and its
 * number, so the part after the group is the name used by favourites, hidden channels and order.
 */
public final class ChannelKeys {
  private ChannelKeys() {
  }

  public static String make(String group, String name) {
    return group + "\u001f" + name;
  }

  public static String keyOf(Channel channel) {
    return channel.channelKey;
  }

  public static String keyName(Channel channel) {
    String prefix = channel.groupTitle + "\u001f";
    return channel.channelKey.startsWith(prefix)
        ? channel.channelKey.substring(prefix.length())
        : channel.name;
  }
}
