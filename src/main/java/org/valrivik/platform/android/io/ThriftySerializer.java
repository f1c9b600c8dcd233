/*
 * Encodes a Thrift struct into a byte array with the plain binary protocol over an in-memory
 * buffer, and decodes such an array back through the same adapter. IOException in either direction
 * becomes an IllegalStateException.
 */
package org.valrivik.platform.android.io;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.protocol.BinaryProtocol;
import com.microsoft.thrifty.transport.BufferTransport;

import java.io.IOException;

import okio.Buffer;

/**
 * Turns a Thrift struct into bytes and back with the binary protocol, for the disk caches and the
 * stored preferences. Failures are rethrown unchecked.
 */
public class ThriftySerializer<T> {
    private final Adapter<T, ? extends StructBuilder<T>> adapter;

    public ThriftySerializer(Adapter<T, ? extends StructBuilder<T>> adapter) {
        this.adapter = adapter;
    }

    public byte[] toByteArray(T obj) {
        Buffer buffer = new Buffer();
        try {
            BinaryProtocol protocol = new BinaryProtocol(new BufferTransport(buffer));
            adapter.write(protocol, obj);
            // Flushes the protocol before the buffer is read, so all written bytes are in it.
            protocol.flush();
        } catch (IOException e) {
            throw new IllegalStateException("Could not serialize " + obj, e);
        }
        // Draining the buffer returns exactly the bytes the adapter wrote.
        return buffer.readByteArray();
    }

    public T fromByteArray(byte[] bytes) {
        Buffer buffer = new Buffer().write(bytes);
        try {
            // Bytes must come from toByteArray with the same adapter; missing bytes fail the read
            // with an IOException.
            return adapter.read(new BinaryProtocol(new BufferTransport(buffer)));
        } catch (IOException e) {
            throw new IllegalStateException("Could not deserialize a Thrift struct", e);
        }
    }
}
