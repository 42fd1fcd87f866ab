/*
 * Presents a BufferedSource as a java.io.InputStream. Mode 0 reads straight from a
 * SegmentedBuffer. Other modes read through a BufferedByteSource: when its buffer runs empty, it
 * is refilled from the upstream source with 8192-byte requests, and available and read throw
 * IOException("closed") once that source is closed.
 */
package app.io;

import checks.DbUtil;
import runtime.Intrinsics;

import java.io.IOException;
import java.io.InputStream;

public final class StreamAdapter extends InputStream {
    public final int mode;
    public final BufferedSource source;

    /**
     * mode selects how source is cast: SegmentedBuffer for 0, BufferedByteSource otherwise.
     */
    public StreamAdapter(BufferedSource buffer, int mode) {
        this.mode = mode;
        this.source = buffer;
    }

    private final void noop() {
    }

    @Override
    public final int available() throws IOException {
        long count;
        switch (this.mode) {
            case 0:
                // Reports buffered bytes only, capped at Integer.MAX_VALUE because size is a long.
                count = Math.min(((SegmentedBuffer) this.source).size, Integer.MAX_VALUE);
                break;
            default:
                BufferedByteSource bufferedSource = (BufferedByteSource) this.source;
                if (bufferedSource.closed) {
                    throw new IOException("closed");
                }
                count = Math.min(bufferedSource.buffer.size, Integer.MAX_VALUE);
                break;
        }
        return (int) count;
    }

    @Override
    public final void close() throws IOException {
        switch (this.mode) {
            case 0:
                // A plain buffer view has nothing to release, so mode 0 ignores close.
                break;
            default:
                ((BufferedByteSource) this.source).close();
                break;
        }
    }

    @Override
    public final int read() throws IOException {
        switch (this.mode) {
            case 0:
                SegmentedBuffer buffer = (SegmentedBuffer) this.source;
                if (buffer.size <= 0) {
                    return -1;
                }
                // Masking with 255 maps the byte into 0..255, so a 0xFF byte reads as 255 rather
                // than the -1 end-of-stream marker.
                return buffer.readByte() & 255;
            default:
                BufferedByteSource bufferedSource = (BufferedByteSource) this.source;
                SegmentedBuffer sourceBuffer = bufferedSource.buffer;
                if (bufferedSource.closed) {
                    throw new IOException("closed");
                }
                // The buffer is refilled only when it is empty, and -1 is returned only when that
                // upstream read also reports -1.
                return (sourceBuffer.size == 0 && bufferedSource.source.read(8192L, sourceBuffer) == -1) ? -1 : sourceBuffer.readByte() & 255;
        }
    }

    public final String toString() {
        switch (this.mode) {
            case 0:
                return ((SegmentedBuffer) this.source) + ".inputStream()";
            default:
                return ((BufferedByteSource) this.source) + ".inputStream()";
        }
    }

    @Override
    public final int read(byte[] sink, int offset, int byteCount) throws IOException {
        switch (this.mode) {
            case 0:
                Intrinsics.e(sink, "sink");
                return ((SegmentedBuffer) this.source).read(sink, offset, byteCount);
            default:
                Intrinsics.e(sink, "data");
                BufferedByteSource bufferedSource = (BufferedByteSource) this.source;
                SegmentedBuffer sourceBuffer = bufferedSource.buffer;
                if (bufferedSource.closed) {
                    throw new IOException("closed");
                }
                // Bounds are checked before any refill, so a bad offset or count fails without
                // pulling upstream data.
                DbUtil.checkOffsetAndCount(sink.length, offset, byteCount);
                return (sourceBuffer.size == 0 && bufferedSource.source.read(8192L, sourceBuffer) == -1) ? -1 : sourceBuffer.read(sink, offset, byteCount);
        }
    }
}
