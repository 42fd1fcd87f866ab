/*
 * Declares a buffered byte source that is also an NIO readable channel. It offers reads of bytes,
 * integers, strings and byte strings, plus require, skip, option selection and an InputStream
 * view. The fixed-size reads declare EOFException for when too few bytes remain.
 */
package app.io;

import java.io.EOFException;
import java.io.InputStream;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;

public interface BufferedSource extends ByteSource, ReadableByteChannel {
    byte readByte() throws EOFException;

    ImmutableBytes readByteString(long byteCount) throws EOFException;

    int readInt() throws EOFException;

    long B() throws EOFException;

    short readShort() throws EOFException;

    String readString(Charset charset);

    String o(long byteCount) throws EOFException;

    String g() throws EOFException;

    void require(long byteCount) throws EOFException;

    int select(SelectOptions options) throws EOFException;

    void skip(long byteCount) throws EOFException;

    InputStream inputStream();
}
