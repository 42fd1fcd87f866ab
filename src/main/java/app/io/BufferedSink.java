/*
 * Declares a buffered byte sink that is also an NIO writable channel; every write method returns a
 * BufferedSink so calls can be chained.
 */
package app.io;

import java.nio.channels.WritableByteChannel;

public interface BufferedSink extends ByteSink, WritableByteChannel {
    BufferedSink write(byte[] source);

    @Override
    void flush();

    BufferedSink writeByte(int i);

    BufferedSink write(ImmutableBytes byteString);

    BufferedSink writeInt(int i);

    BufferedSink c(long j);

    BufferedSink writeShort(int i);

    BufferedSink writeUtf8(String string);
}
