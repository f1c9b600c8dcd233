package org.valrivik.platform.android.io;

import com.microsoft.thrifty.transport.Transport;

import java.io.IOException;
import java.io.InputStream;

/**
 * Read-only thrifty Transport over a response body stream.
 */
public class ReceivingTransport extends Transport {
    private final InputStream inputStream;

    public ReceivingTransport(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    /**
     * Returns at least one byte, or throws at the end of the stream, since the protocol asks for
     * bytes that must follow.
     */
    @Override
    public int read(byte[] buffer, int offset, int count) throws IOException {
        int read = inputStream.read(buffer, offset, count);
        if (read < 0) {
            throw new IOException("Unexpected end of the Thrift response");
        }
        return read;
    }

    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException {
        throw new IOException("ReceivingTransport cannot write");
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() throws IOException {
        inputStream.close();
    }
}
