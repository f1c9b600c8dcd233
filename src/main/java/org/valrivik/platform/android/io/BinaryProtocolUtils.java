package org.valrivik.platform.android.io;

import com.microsoft.thrifty.protocol.BinaryProtocol;
import com.microsoft.thrifty.transport.Transport;

import java.lang.reflect.Field;

/**
 * Builds the binary protocol used on the wire: strict read and write, so every message starts with
 * the versioned header (0x80010000 | type) followed by the name and the sequence id.
 */
public final class BinaryProtocolUtils {

    private BinaryProtocolUtils() {
    }

    /**
     * thrifty's BinaryProtocol keeps its strict flags private and off, so they are set by
     * reflection.
     */
    public static BinaryProtocol createStrict(Transport transport) {
        BinaryProtocol protocol = new BinaryProtocol(transport);
        try {
            for (String name : new String[]{"strictRead", "strictWrite"}) {
                Field field = BinaryProtocol.class.getDeclaredField(name);
                field.setAccessible(true);
                field.setBoolean(protocol, true);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not make the binary protocol strict", e);
        }
        return protocol;
    }
}
