package app.io;

import app.media.MediaHelper;

public abstract class ByteStrings {
    public static final byte[] EMPTY;

    static {
        // Touches the empty constant so its class is initialized first.
        ImmutableBytes empty = ImmutableBytes.EMPTY;
        EMPTY = MediaHelper.toBuffer("").variant;
        MediaHelper.toBuffer("");
    }
}
