/*
 * Bundles one tile's grid size, value array with its stride, offsets, depth and palette request in
 * final fields fixed at construction.
 */
package app.tile;

import playback.PlaybackRequest;

public final class TileSpec
{
    public final int rows, columns, stride, left, top, depth;
    public final int[] values;
    public final PlaybackRequest palette;

    /**
     * The values array reference is stored as passed, not copied, so later changes by the caller
     * show through this object.
     */
    public TileSpec(int rows, int cols, int[] values, int stride, int left, int top, int depth, PlaybackRequest palette)
    {
        this.rows = rows;
        this.values = values;
        this.columns = cols;
        this.stride = stride;
        this.left = left;
        this.top = top;
        this.depth = depth;
        this.palette = palette;
    }
}
