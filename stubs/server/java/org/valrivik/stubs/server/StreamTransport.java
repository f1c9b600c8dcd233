package org.valrivik.stubs.server;

import com.microsoft.thrifty.transport.Transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Thrifty transport over plain streams: the stand-in server reads a request body from one and
 * writes its reply to the other (no framing).
 */
class StreamTransport extends Transport {
    private final InputStream in;
    private final OutputStream out;

    StreamTransport(InputStream in, OutputStream out) {
        this.in = in;
        this.out = out;
    }

    @Override
    public int read(byte[] buffer, int offset, int count) throws IOException {
        return in.read(buffer, offset, count);
    }

    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException {
        out.write(buffer, offset, count);
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }

    @Override
    public void close() throws IOException {
    }
}
