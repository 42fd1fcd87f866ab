package app.display;

import app.media.MediaHelper;

public enum StreamType {
    HLS,
    PROGRESSIVE;

    public static final MediaHelper typeLookup = new MediaHelper(20);
    /**
     * Shared by all players. ChannelPlayer reads it under the map's own lock.
     */
    public static final UrlTypeCache typeByUrl = new UrlTypeCache(16, 0.75f, true);
}
