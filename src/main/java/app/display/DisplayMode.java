package app.display;

import com.elrizo.tv.R;

/**
 * The picture mode of the player: the video's own aspect ratio or a forced one. Stored by key in
 * DisplayModeStore.
 */
public enum DisplayMode {
    NORMAL("normal", R.string.display_mode_normal, 0f),
    WIDE("16:9", R.string.display_mode_16_9, 16f / 9f),
    STANDARD("4:3", R.string.display_mode_4_3, 4f / 3f);

    public static final Helper helper = new Helper();

    public final String key;
    public final int titleRes;
    /** The aspect ratio forced on the picture; 0 keeps the video's own. */
    public final float aspect;

    DisplayMode(String key, int titleRes, float aspect) {
        this.key = key;
        this.titleRes = titleRes;
        this.aspect = aspect;
    }

    public static final class Helper {
        /** The mode stored under [name], or null for none or an unknown one. */
        public DisplayMode findByName(String name) {
            for (DisplayMode mode : values()) {
                if (mode.key.equals(name)) {
                    return mode;
                }
            }
            return null;
        }
    }
}
