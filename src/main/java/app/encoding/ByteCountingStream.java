/*
 * Discards every byte written to it and only adds their number to the public count field, so
 * writing encoded data into it measures the output length.
 */
package app.encoding;

import java.io.OutputStream;

public final class ByteCountingStream extends OutputStream {
    public long count = 0;

    @Override
    public final void write(int b) {
        this.count++;
    }

    @Override
    public final void write(byte[] buffer) {
        this.count += buffer.length;
    }

    @Override
    public final void write(byte[] buffer, int offset, int length) {
        // The last test catches int overflow of offset + length.
        if (offset < 0 || offset > buffer.length || length < 0 || offset + length > buffer.length || offset + length < 0) {
            throw new IndexOutOfBoundsException();
        }
        this.count += length;
    }
}
