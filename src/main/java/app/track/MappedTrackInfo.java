/*
 * Immutable per-renderer view of track groups and their support levels, where array slot r
 * describes renderer r and rendererCount is the length of rendererTypes. Arrays are stored without
 * copying.
 */
package app.track;

import r0.e0_2;

public final class MappedTrackInfo {
    
    public final int[] rendererTypes;
    
    public final e0_2[] trackGroups;
    public final int[][][] formatSupport;
    public final int[] mixedSupport;
    public final e0_2 unmappedTrackGroups;
    public final int rendererCount;

    /**
     * The constructor takes mixedSupport before formatSupport, the reverse of the field order.
     */
    public MappedTrackInfo(int[] rendererTypes, e0_2[] trackGroups, int[] mixedSupport, int[][][] formatSupport, e0_2 unmapped) {
        this.rendererTypes = rendererTypes;
        this.trackGroups = trackGroups;
        this.formatSupport = formatSupport;
        this.mixedSupport = mixedSupport;
        this.unmappedTrackGroups = unmapped;
        this.rendererCount = rendererTypes.length;
    }
}
