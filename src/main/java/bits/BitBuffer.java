package bits;

import java.util.ArrayList;

/** Bits appended most significant first, as the QR encoder builds its data codewords. */
public final class BitBuffer {

    public final ArrayList bits;

    public BitBuffer(int capacity) {
        this.bits = new ArrayList(capacity);
    }

    /** Appends the low length bits of value, highest first. */
    public void appendBits(int value, int length) {
        for (int i = length - 1; i >= 0; i--) {
            this.bits.add(Boolean.valueOf(((value >>> i) & 1) != 0));
        }
    }
}
