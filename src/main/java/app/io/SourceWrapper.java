/*
 * Adapts a read origin to the ByteSource contract in two modes. In mode 0 the input field holds
 * the AsyncIoTimeout and the timeout field holds a wrapped SourceWrapper. close and read then run
 * between enter and exit, so a fired timeout becomes the timeout's exception. In any other mode,
 * input is an InputStream and timeout is an IoTimeout that is polled before each read, which fills
 * the sink's tail segment directly.
 */
package app.io;

import app.AppLog;
import runtime.Intrinsics;

import java.io.IOException;
import java.io.InputStream;

public final class SourceWrapper implements ByteSource {
    public final int mode;

    /**
     * The role of this field depends on mode: it holds the AsyncIoTimeout in mode 0 and an
     * InputStream otherwise.
     */
    public final Object input;
    /**
     * Holds the wrapped SourceWrapper in mode 0 and an IoTimeout otherwise; timeout() and toString
     * cast it by the same rule.
     */
    public final Object timeout;

    /**
     * Every method casts the fields according to mode, so objects of the wrong types fail with
     * ClassCastException on first use.
     */
    public SourceWrapper(Object input, int mode, Object timeout) {
        this.mode = mode;
        this.input = input;
        this.timeout = timeout;
    }

    @Override
    public final IoTimeout timeout() {
        switch (this.mode) {
            case 0:
                return (AsyncIoTimeout) this.input;
            default:
                return (IoTimeout) this.timeout;
        }
    }

    public final String toString() {
        switch (this.mode) {
            case 0:
                return "AsyncTimeout.source(" + ((SourceWrapper) this.timeout) + ')';
            default:
                return "source(" + ((InputStream) this.input) + ')';
        }
    }

    @Override
    public final void close() {
        try {
            switch (this.mode) {
                case 0:
                    AsyncIoTimeout asyncTimeout = (AsyncIoTimeout) this.input;
                    SourceWrapper wrapped = (SourceWrapper) this.timeout;
                    asyncTimeout.enter();
                    try {
                        try {
                            if (false) {
                                throw (IOException) null;
                            }
                            wrapped.close();
                        } catch (IOException e) {
                            throw asyncTimeout.exit() ? asyncTimeout.newTimeoutException(e) : e;
                        }
                    } catch (Throwable th) {
                        asyncTimeout.exit();
                        throw th;
                    }
                    if (asyncTimeout.exit()) {
                        throw asyncTimeout.newTimeoutException(null);
                    }
                    return;
                default:
                    ((InputStream) this.input).close();
                    return;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final long read(long byteCount, SegmentedBuffer sink) {
        try {
            switch (this.mode) {
                case 0:
                    Intrinsics.e(sink, "sink");
                    AsyncIoTimeout asyncTimeout = (AsyncIoTimeout) this.input;
                    SourceWrapper wrapped = (SourceWrapper) this.timeout;
                    // Uses the same bracket as close: an IOException is wrapped when exit says the
                    // timeout fired, and a normal return after the deadline still throws.
                    asyncTimeout.enter();
                    long count;
                    try {
                        try {
                            if (false) {
                                throw (IOException) null;
                            }
                            count = wrapped.read(8192L, sink);
                        } catch (IOException e) {
                            throw asyncTimeout.exit() ? asyncTimeout.newTimeoutException(e) : e;
                        }
                    } catch (Throwable th) {
                        asyncTimeout.exit();
                        throw th;
                    }
                    if (asyncTimeout.exit()) {
                        throw asyncTimeout.newTimeoutException(null);
                    }
                    return count;
                default:
                    Intrinsics.e(sink, "sink");
                    try {
                        ((IoTimeout) this.timeout).throwIfReached();
                        // Reads straight into the sink's writable tail segment, so no intermediate
                        // copy is made.
                        BufferSegment tail = sink.writableSegment(1);
                        long maxRead = 8192;
                        // Never reads past the end of the 8192-byte segment; with tail.limit =
                        // 3000, at most 5192 bytes are requested.
                        int toRead = (int) Math.min(maxRead, 8192 - tail.limit);
                        long bytesRead = ((InputStream) this.input).read(tail.data, tail.limit, toRead);
                        // At end of stream, a tail holding no unread bytes is popped, recycled and
                        // replaced by pop's result as sink.head, so no empty segment lingers. A
                        // tail that still has data stays.
                        if (bytesRead == -1) {
                            if (tail.pos != tail.limit) {
                                return -1L;
                            }
                            sink.head = tail.pop();
                            SegmentRecycler.recycle(tail);
                            return -1L;
                        }
                        // Only a successful read grows limit and size, each by the number of bytes
                        // read.
                        tail.limit += (int) bytesRead;
                        long oldSize = sink.size;
                        sink.size = oldSize + bytesRead;
                        return bytesRead;
                    } catch (AssertionError e2) {
                        if (AppLog.isIoFailure(e2)) {
                            throw new IOException(e2);
                        }
                        throw e2;
                    }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
