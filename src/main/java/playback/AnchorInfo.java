/*
 * Holds one mutable record whose meaning depends on the constructor, recorded in kind. Kind 1
 * keeps a growable byte buffer in helper. Kind 0 holds a PlaybackInfo. Kind 2 starts reset, with
 * no anchor. The layout methods cast helper to OrientationHelper, so they need an
 * OrientationHelper assigned to helper first. The fields are shared across kinds: layoutFromEnd
 * serves as an edge choice or as a pending flag, and coordinate serves as a pixel offset or as a
 * buffer write index.
 */
package playback;

import android.view.View;

import java.util.Arrays;

import recycler.OrientationHelper;

import util.ApiClient;

public final class AnchorInfo {
    public boolean layoutFromEnd;
    public int coordinate;
    public Object helper;
    public final int kind;
    public int position;
    public boolean valid;

    public AnchorInfo(int position) {
        this.kind = 1;
        this.position = position;
        byte[] bytes = new byte[131];
        this.helper = bytes;
        bytes[2] = 1;
    }

    public AnchorInfo(PlaybackInfo info) {
        this.kind = 0;
        this.helper = info;
    }

    public AnchorInfo() {
        this.kind = 2;
        this.reset();
    }

    /**
     * Sets layoutFromEnd once any positive amount arrives and never clears it. For example,
     * offsetBy(3) then offsetBy(-1) leaves the flag true and position raised by 2.
     */
    public void offsetBy(int amount) {
        boolean grew = false;
        if (amount > 0) {
            grew = true;
        }

        this.layoutFromEnd |= grew;
        this.position += amount;
    }

    /**
     * Copies only while layoutFromEnd is set, using coordinate as the write index. Example: with
     * coordinate 130, a 10-byte slice and a 131-byte buffer, the buffer is regrown to 280.
     */
    public void appendBytes(byte[] data, int offset, int limit) {
        if (this.layoutFromEnd) {
            int length = limit - offset;
            byte[] buffer = (byte[]) this.helper;
            if (buffer.length < this.coordinate + length) {
                this.helper = Arrays.copyOf(buffer, (this.coordinate + length) * 2);
            }

            System.arraycopy(data, offset, (byte[]) this.helper, this.coordinate, length);
            this.coordinate += length;
        }
    }

    @Override
    public String toString() {
        // Only kind 2 prints its fields. Kinds 0 and 1 use Object's default form.
        switch(this.kind) {
            case 0:
                return super.toString();
            case 1:
                return super.toString();
            default:
                return "AnchorInfo{mPosition=" + this.position + ", mCoordinate=" + this.coordinate + ", mLayoutFromEnd=" + this.layoutFromEnd + ", mValid=" + this.valid + '}';
        }
    }

    /**
     * Kind 1 keeps position and coordinate, which hold its buffered data. All other kinds mark the
     * anchor as unset with -1 and Integer.MIN_VALUE.
     */
    public void reset() {
        switch (this.kind) {
            case 1:
                this.layoutFromEnd = false;
                this.valid = false;
                break;
            default:
                this.position = -1;
                this.coordinate = Integer.MIN_VALUE;
                this.layoutFromEnd = false;
                this.valid = false;
                break;
        }
    }

    public void assignEndCoordinate() {
        this.coordinate = this.layoutFromEnd ? ((OrientationHelper) this.helper).getEndAfterPadding() : ((OrientationHelper) this.helper).getStartAfterPadding();
    }

    /**
     * Returns true and marks the record valid only when a pending flag was set. The flag is
     * cleared, so a second call returns false.
     */
    public boolean consumePending(int amount) {
        if (!this.layoutFromEnd) {
            return false;
        } else {
            this.coordinate -= amount;
            this.layoutFromEnd = false;
            this.valid = true;
            return true;
        }
    }

    /**
     * Integer.MIN_VALUE in lastTotalSpace means there is no earlier measurement, so no shift is
     * applied. Example: decorated end 500, total space 900, last total space 1000 gives a
     * coordinate of 400.
     */
    public void assignFromView(View view, int position) {
        if (this.layoutFromEnd) {
            int end = ((OrientationHelper) this.helper).getDecoratedEnd(view);
            OrientationHelper orientation = (OrientationHelper) this.helper;
            end += Integer.MIN_VALUE == orientation.lastTotalSpace ? 0 : orientation.getTotalSpace() - orientation.lastTotalSpace;
            this.coordinate = end;
        } else {
            this.coordinate = ((OrientationHelper) this.helper).getDecoratedStart(view);
        }

        this.position = position;
    }

    /**
     * The flag must be false on entry, as passed to ApiClient.checkState. It becomes true only
     * when target matches position, which also replaces coordinate and clears valid.
     */
    public void updatePosition(int target) {
        ApiClient.checkState(!this.layoutFromEnd);
        boolean matches = target == this.position;

        this.layoutFromEnd = matches;
        if (matches) {
            this.coordinate = 3;
            this.valid = false;
        }
    }

    /**
     * When the space grew or did not change, this is the same as assignFromView. When it shrank,
     * the anchor is clamped. Example from the end: endAfterPadding 1000, spaceChange -100 and
     * decorated end 950 give endOffset 150 and a coordinate of 850, raised further if the view's
     * estimated start would fall before the start limit.
     */
    public void assignFromViewWithOffset(View view, int position) {
        OrientationHelper orientation = (OrientationHelper) this.helper;
        int spaceChange;
        if (Integer.MIN_VALUE == orientation.lastTotalSpace) {
            spaceChange = 0;
        } else {
            spaceChange = orientation.getTotalSpace() - orientation.lastTotalSpace;
        }

        if (spaceChange >= 0) {
            this.assignFromView(view, position);
        } else {
            this.position = position;
            if (this.layoutFromEnd) {
                int endOffset = orientation.getEndAfterPadding() - spaceChange - orientation.getDecoratedEnd(view);
                this.coordinate = orientation.getEndAfterPadding() - endOffset;
                if (endOffset > 0) {
                    int estimatedStart = this.coordinate - orientation.getDecoratedMeasurement(view);
                    int startLimit = orientation.getStartAfterPadding();
                    int startOffset = estimatedStart - (Math.min(orientation.getDecoratedStart(view) - startLimit, 0) + startLimit);
                    if (startOffset < 0) {
                        this.coordinate += Math.min(endOffset, -startOffset);
                    }
                }
            } else {
                // Mirrors the end case: the coordinate is pulled back by the smaller of the start
                // gap and the amount the view's estimated end overflows past the end limit.
                int start = orientation.getDecoratedStart(view);
                int startOffset = start - orientation.getStartAfterPadding();
                this.coordinate = start;
                if (startOffset > 0) {
                    int estimatedEnd = start + orientation.getDecoratedMeasurement(view);
                    int endOffset = orientation.getEndAfterPadding() - spaceChange - orientation.getDecoratedEnd(view);
                    int endOverflow = orientation.getEndAfterPadding() - Math.min(0, endOffset) - estimatedEnd;
                    if (endOverflow < 0) {
                        this.coordinate -= Math.min(startOffset, -endOverflow);
                    }
                }
            }

        }
    }
}
