/*
 * Turns a string into the module grid of a byte-mode QR symbol of version 1 to 6. encodeQrCode
 * picks the version, builds and pads the data bits, and adds Reed-Solomon error correction per
 * block. It then interleaves the blocks and draws the function patterns on a QrCode. Next it
 * places the bits in a zigzag and keeps the mask with the lowest penalty. gfMultiply and
 * getRawBitCount supply the field arithmetic and capacity the steps share.
 */
package app.network;

import bits.BitBuffer;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.NoSuchElementException;

import kotlin.collections.ArraysKt;
import kotlin.collections.IntIterator;
import kotlin.ranges.IntRange;

/**
 * Версия QR-кода и биты данных, а также таблицы по версиям: число ECC-кодовых слов
 * на блок и число блоков.
 */
public final class QrDataBlock {

    /**
     * Both tables are indexed directly by version 1 to 6, and entry 0 is only a placeholder.
     */
    public static final int[] ECC_CODEWORDS = new int[] { -1, 10, 16, 26, 18, 24, 16 };
    public static final int[] BLOCK_COUNTS = new int[] { -1, 1, 1, 1, 2, 2, 4 };

    public final int version;

    public final boolean[] dataBits;

    public QrDataBlock(int version, boolean[] dataBits) {
        this.version = version;
        this.dataBits = dataBits;
    }

    public static QrDataBlock encodeQrCode(String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        // Smallest version from 1 to 6 whose data capacity fits the byte-mode payload
        IntIterator versions = new IntRange(1, 6).iterator();
        Object found;
        while(true) {
            if(!versions.hasNext()) {
                found = null;
                break;
            }
            found = versions.next();
            int candidate = ((Number)found).intValue();
            // The 12 extra bits cover the 4-bit mode field and the 8-bit length. Version 1 has 208
            // raw bits, which is 26 codewords minus 10 ECC, so 128 data bits: up to 14 bytes fit
            // and 15 do not.
            if(bytes.length * 8 + 12 <= (getRawBitCount(candidate) / 8 - QrDataBlock.ECC_CODEWORDS[candidate] * QrDataBlock.BLOCK_COUNTS[candidate]) * 8) {
                break;
            }
        }
        Integer versionNumber = (Integer)found;
        if(versionNumber == null) {
            // Version 6 holds 108 data codewords, so payloads above 106 UTF-8 bytes end here.
            throw new IllegalArgumentException("Text too long for a version 6 QR code");
        }
        int version = versionNumber.intValue();
        int dataBits = (getRawBitCount(version) / 8 - QrDataBlock.ECC_CODEWORDS[version] * QrDataBlock.BLOCK_COUNTS[version]) * 8;
        BitBuffer buffer = new BitBuffer(6);
        buffer.appendBits(4, 4);
        buffer.appendBits(bytes.length, 8);
        for(byte b : bytes) {
            buffer.appendBits(b & 0xFF, 8);
        }
        ArrayList bits = buffer.bits;
        // The terminator is up to four zero bits, shortened when fewer bits of capacity remain.
        // The padding steps read bits.size() as the running length.
        buffer.appendBits(0, Math.min(4, dataBits - bits.size()));
        buffer.appendBits(0, (8 - bits.size() % 8) % 8);
        // Pad bytes alternate 236 and 17 (236 ^ 0xFD) until the capacity is reached exactly.
        for(int pad = 236; bits.size() < dataBits; pad ^= 0xFD) {
            buffer.appendBits(pad, 8);
        }
        byte[] data = new byte[bits.size() / 8];
        for(int index = 0; index < data.length; ++index) {
            int value = 0;
            for(int bit = 0; bit < 8; ++bit) {
                // Bits are packed most significant first, eight per byte.
                value = value << 1 | (((Boolean)bits.get(index * 8 + bit)).booleanValue() ? 1 : 0);
            }
            data[index] = (byte)value;
        }
        int blockCount = QrDataBlock.BLOCK_COUNTS[version];
        int eccLength = QrDataBlock.ECC_CODEWORDS[version];
        int rawCodewords = getRawBitCount(version) / 8;
        // Short blocks come first; a long block holds one more data codeword. For version 4 there
        // are 100 codewords in 2 blocks, so both blocks have length 50 (32 data + 18 ECC).
        int shortBlockCount = blockCount - rawCodewords % blockCount;
        int shortBlockLength = rawCodewords / blockCount;
        // Reed-Solomon generator polynomial
        int[] generator = new int[eccLength];
        // Coefficients are kept without the leading term, starting from the constant polynomial 1.
        // Each round multiplies in one root, and the root doubles in GF(256).
        generator[eccLength - 1] = 1;
        int root = 1;
        for(int degree = 0; degree < eccLength; ++degree) {
            for(int term = 0; term < eccLength; ++term) {
                generator[term] = gfMultiply(generator[term], root);
                if(term + 1 < eccLength) {
                    generator[term] ^= generator[term + 1];
                }
            }
            root = gfMultiply(root, 2);
        }
        ArrayList blocks = new ArrayList(blockCount);
        int blockIndex = 0;
        int offset = 0;
        while(blockIndex < blockCount) {
            int end = shortBlockLength - eccLength + (blockIndex < shortBlockCount ? 0 : 1) + offset;
            byte[] blockData = ArraysKt.copyOfRange(data, offset, end);
            int[] remainder = new int[eccLength];
            for(byte b : blockData) {
                // Each data byte feeds a shift-register polynomial division; after the last byte
                // the remainder holds the ECC codewords.
                int factor = b & 0xFF ^ remainder[0];
                System.arraycopy(remainder, 1, remainder, 0, eccLength - 1);
                remainder[eccLength - 1] = 0;
                for(int term = 0; term < eccLength; ++term) {
                    remainder[term] = gfMultiply(generator[term], factor) ^ remainder[term];
                }
            }
            byte[] ecc = new byte[eccLength];
            for(int term = 0; term < eccLength; ++term) {
                ecc[term] = (byte)remainder[term];
            }
            // Every block gets length shortBlockLength+1. In a short block the slot just before
            // the ECC stays unused.
            byte[] block = new byte[shortBlockLength + 1];
            ArraysKt.copyInto(blockData, block, 0, 0, blockData.length);
            ArraysKt.copyInto(ecc, block, block.length - eccLength, 0, ecc.length);
            blocks.add(block);
            ++blockIndex;
            offset = end;
        }
        // Interleave the blocks column by column
        byte[] codewords = new byte[rawCodewords];
        if(shortBlockLength >= 0) {
            int position = 0;
            for(int column = 0; true; ++column) {
                int blockNumber = 0;
                for(Object item: blocks) {
                    byte[] block = (byte[])item;
                    // Interleaving takes column by column across blocks and skips that unused slot
                    // of the short blocks. Columns run 0 to shortBlockLength inclusive.
                    if(column != shortBlockLength - eccLength || blockNumber >= shortBlockCount) {
                        codewords[position] = block[column];
                        ++position;
                    }
                    ++blockNumber;
                }
                if(column == shortBlockLength) {
                    break;
                }
            }
        }
        QrCode qrCode = new QrCode(version);
        for(int index = 0; index < qrCode.size; ++index) {
            // Timing rows and columns go first. The corner patterns drawn afterwards overwrite
            // their ends.
            qrCode.setModule(6, index, index % 2 == 0);
            qrCode.setModule(index, 6, index % 2 == 0);
        }
        int size = qrCode.size;
        qrCode.drawAlignmentPattern(3, 3);
        qrCode.drawAlignmentPattern(size - 4, 3);
        qrCode.drawAlignmentPattern(3, size - 4);
        // A single 5x5 pattern, dark except at distance 1, is centred at (size-7, size-7) from
        // version 2 on.
        if(qrCode.version >= 2) {
            int center = size - 7;
            for(int dy = -2; dy < 3; ++dy) {
                for(int dx = -2; dx < 3; ++dx) {
                    int distance = Math.max(Math.abs(dx), Math.abs(dy));
                    qrCode.setModule(center + dx, center + dy, distance != 1);
                }
            }
        }
        // Drawing format bits now only reserves those cells so that data placement skips them; the
        // real values are written after mask selection.
        qrCode.drawFormatBits(0);
        int last = size - 1;
        int bitIndex = 0;
        // Zigzag placement of the codeword bits
        for(int right = last; right >= 1; right -= 2) {
            // Column 6 is the vertical timing line. Pairing shifts to column 5 so that the line is
            // never split.
            if(right == 6) {
                right = 5;
            }
            for(int vertical = 0; vertical < size; ++vertical) {
                for(int column = 0; column < 2; ++column) {
                    // Pairs alternate direction, starting upward at the right edge. Inside a pair
                    // the right column is filled before the left.
                    int moduleIndex = ((right + 1 & 2) == 0 ? last - vertical : vertical) * size + (right - column);
                    // Cells left over after all codewords stay light, because they start false.
                    if(!qrCode.functionMask[moduleIndex] && bitIndex < rawCodewords * 8) {
                        qrCode.modules[moduleIndex] = (codewords[bitIndex >>> 3] >>> 7 - (bitIndex & 7) & 1) != 0;
                        ++bitIndex;
                    }
                }
            }
        }
        // Pick the mask with the lowest penalty score
        IntIterator masks = new IntRange(0, 7).iterator();
        if(!masks.hasNext()) {
            throw new NoSuchElementException();
        }
        int bestMask = masks.nextInt();
        if(masks.hasNext()) {
            qrCode.applyMask(bestMask);
            qrCode.drawFormatBits(bestMask);
            // Format bits are redrawn before scoring because they are part of the scored grid. The
            // second applyMask undoes the mask before the next try.
            int bestPenalty = qrCode.getPenaltyScore();
            qrCode.applyMask(bestMask);
            do {
                int mask = masks.nextInt();
                qrCode.applyMask(mask);
                qrCode.drawFormatBits(mask);
                int penalty = qrCode.getPenaltyScore();
                qrCode.applyMask(mask);
                // The strict comparison keeps the lower-numbered mask on ties.
                if(bestPenalty > penalty) {
                    bestMask = mask;
                    bestPenalty = penalty;
                }
            }
            while(masks.hasNext());
        }
        qrCode.applyMask(bestMask);
        qrCode.drawFormatBits(bestMask);
        // The result shares the modules array of the QrCode built here.
        return new QrDataBlock(version, qrCode.modules);
    }

    public static int gfMultiply(int x, int y) {
        int result = 0;
        for(int bit = 7; -1 < bit; --bit) {
            int term = (y >>> bit & 1) * x;
            int shifted = result << 1;
            int overflow = result >>> 7;
            // This multiplies in GF(256) modulo 0x11D, from the high bit of y downwards. For
            // example, gfMultiply(2, 128) doubles 2 up to 256, which reduces to 29.
            result = overflow * 0x11D ^ shifted ^ term;
        }
        return result;
    }

    public static int getRawBitCount(int version) {
        // Version 1 gives 208 bits. Version 2 gives 384 minus 25 = 359 once the alignment area is
        // removed.
        int result = (version * 16 + 128) * version + 64;
        if(version >= 2) {
            int alignmentCount = version / 7 + 2;
            result -= (alignmentCount * 25 - 10) * alignmentCount - 55;
        }
        return result;
    }
}
