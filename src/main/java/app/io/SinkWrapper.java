/*
 * Adapts a write target to the ByteSink contract in one of two modes chosen by the constructor.
 * Mode 0 forwards close, flush and write to another SinkWrapper, running each call between the
 * AsyncIoTimeout's enter and exit so that a fired timeout surfaces as the timeout's own exception.
 * Mode 1 copies bytes from a SegmentedBuffer into an OutputStream and checks the timeout before
 * each segment. The mode and delegate are fixed at construction, and every method casts the
 * delegate to the type its mode implies.
 */
package app.io;

import checks.DbUtil;
import runtime.Intrinsics;

import java.io.IOException;
import java.io.OutputStream;

public final class SinkWrapper implements ByteSink {
    /**
     * 0 means delegate is a SinkWrapper guarded by the async timeout; any other value means
     * delegate is an OutputStream.
     */
    public final int mode;
    public final Object delegate;

    public final AsyncIoTimeout timeout;

    /**
     * Mode 0 constructor: the given sink receives every call, and each call runs between enter and
     * exit on asyncTimeout.
     */
    public SinkWrapper(AsyncIoTimeout asyncTimeout, SinkWrapper sink) {
        this.mode = 0;
        this.timeout = asyncTimeout;
        this.delegate = sink;
    }

    @Override
    public final IoTimeout timeout() {
        switch (this.mode) {
            case 0:
                return this.timeout;
            default:
                return this.timeout;
        }
    }

    @Override
    public final void close() {
        try {
            switch (this.mode) {
                case 0:
                    SinkWrapper delegateSink = (SinkWrapper) this.delegate;
                    AsyncIoTimeout asyncTimeout = this.timeout;
                    // enter must come before the delegate call, and exit runs on every path out of
                    // it; a true result from exit means the timeout fired while the call ran.
                    asyncTimeout.enter();
                    try {
                        try {
                            if (false) {
                                throw (IOException) null;
                            }
                            delegateSink.close();
                        } catch (IOException e) {
                            // When exit reports that the timeout fired, an IOException becomes the
                            // timeout's exception with the original as its cause; otherwise it is
                            // rethrown unchanged.
                            throw asyncTimeout.exit() ? asyncTimeout.newTimeoutException(e) : e;
                        }
                    } catch (Throwable th) {
                        asyncTimeout.exit();
                        throw th;
                    }
                    // A call that returned normally is still reported as a timeout, with no cause,
                    // when exit says the deadline passed.
                    if (asyncTimeout.exit()) {
                        throw asyncTimeout.newTimeoutException(null);
                    }
                    return;
                default:
                    ((OutputStream) this.delegate).close();
                    return;
            }
        } catch (Throwable thrown) {
            // Checked exceptions from either branch leave through sneakyThrow, so callers can
            // receive them even though the method declares none.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final void flush() {
        try {
            switch (this.mode) {
                case 0:
                    SinkWrapper delegateSink = (SinkWrapper) this.delegate;
                    AsyncIoTimeout asyncTimeout = this.timeout;
                    // Uses the same enter, call and exit bracket as close, applied to the
                    // delegate's flush.
                    asyncTimeout.enter();
                    try {
                        try {
                            if (false) {
                                throw (IOException) null;
                            }
                            delegateSink.flush();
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
                    ((OutputStream) this.delegate).flush();
                    return;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final void write(long byteCount, SegmentedBuffer source) {
        try {
            long chunk;
            SegmentedBuffer sink = source;
            switch (this.mode) {
                case 0:
                    long remaining = byteCount;
                    // Checks byteCount against sink.size with offset 0 before any bytes move.
                    DbUtil.checkOffsetAndCount(sink.size, 0L, remaining);
                    while (true) {
                        chunk = 0;
                        if (remaining <= 0) {
                            return;
                        }
                        BufferSegment segment = sink.head;
                        // The size check above guarantees the buffer holds at least remaining
                        // bytes, so while the running total is below remaining there is always a
                        // next segment.
                        Intrinsics.checkNotNull(segment);
                        // Gather whole segments up to 64 KiB per write.
                        while (true) {
                            // With 8192-byte segments and remaining = 100000, eight segments give
                            // chunk = 65536 and that much is written. On the next pass the total
                            // reaches 40960, which passes the 34464 still left, so chunk is
                            // clamped to 34464.
                            if (chunk >= 65536) {
                                break;
                            } else {
                                long total = (segment.limit - segment.pos) + chunk;
                                // The last segment counts only up to remaining, so a chunk never
                                // exceeds what is left of byteCount.
                                if (total >= remaining) {
                                    chunk = remaining;
                                    break;
                                } else {
                                    segment = segment.next;
                                    Intrinsics.checkNotNull(segment);
                                    chunk = total;
                                }
                            }
                        }
                        SinkWrapper delegateSink = (SinkWrapper) this.delegate;
                        AsyncIoTimeout asyncTimeout = this.timeout;
                        asyncTimeout.enter();
                        try {
                            try {
                                if (false) {
                                    throw (IOException) null;
                                }
                                // The delegate receives the whole buffer plus the chunk length, so
                                // each chunk gets its own timeout bracket.
                                delegateSink.write(chunk, sink);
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
                        // The next pass starts again from sink.head; this loop keeps no segment
                        // position of its own.
                        remaining -= chunk;
                    }
                default:
                    // Mode 1 drains the buffer head first, with one OutputStream write per
                    // segment.
                    long requested = byteCount;
                    DbUtil.checkOffsetAndCount(source.size, 0L, requested);
                    long left = requested;
                    while (left > 0) {
                        // The timeout is checked before each segment, not during the blocking
                        // stream write.
                        this.timeout.throwIfReached();
                        BufferSegment head = source.head;
                        Intrinsics.checkNotNull(head);
                        // Writes the smaller of what is left and the head's readable bytes. With
                        // left = 10000 and 8192 readable, 8192 bytes go out, the head is popped
                        // and recycled, and the next pass writes 1808.
                        int toWrite = (int) Math.min(left, head.limit - head.pos);
                        ((OutputStream) this.delegate).write(head.data, head.pos, toWrite);
                        int newPos = head.pos + toWrite;
                        head.pos = newPos;
                        long written = toWrite;
                        left -= written;
                        source.size -= written;
                        // A fully drained head segment is unlinked and returned to the recycler; a
                        // partly read head stays in place with pos advanced.
                        if (newPos == head.limit) {
                            source.head = head.pop();
                            SegmentRecycler.recycle(head);
                        }
                    }
                    return;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final String toString() {
        switch (this.mode) {
            case 0:
                return "AsyncTimeout.sink(" + ((SinkWrapper) this.delegate) + ')';
            default:
                return "sink(" + ((OutputStream) this.delegate) + ')';
        }
    }

    /**
     * Mode 1 constructor: bytes go to out, and timeout is only polled between segment writes.
     */
    public SinkWrapper(OutputStream out, AsyncIoTimeout timeout) {
        this.mode = 1;
        this.delegate = out;
        this.timeout = timeout;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
