/*
 * Chooses which icon pair ChannelAdapter.updateMarker shows on each row.
 */
package app.guide.adapter;

/** Which marker each channel row shows: favourite, visibility or reorder state. */
public enum ChannelListMode {
    FAVORITES,
    VISIBILITY,
    REORDER
}
