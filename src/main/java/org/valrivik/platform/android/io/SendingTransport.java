package org.valrivik.platform.android.io;

import com.microsoft.thrifty.transport.Transport;

import java.io.IOException;

import okio.BufferedSink;

/**
 * Write-only thrifty Transport over an OkHttp request body sink.
 */
public class SendingTransport extends Transport {
    private final BufferedSink sink;

    public SendingTransport(BufferedSink sink) {
        this.sink = sink;
    }

    @Override
    public int read(byte[] buffer, int offset, int count) throws IOException {
        throw new IOException("SendingTransport cannot read");
    }

    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException {
        sink.write(buffer, offset, count);
    }

    @Override
    public void flush() throws IOException {
        sink.flush();
    }

    /**
     * The sink belongs to OkHttp, which closes it.
     */
    @Override
    public void close() {
    }
}
