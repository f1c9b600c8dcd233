package com.microsoft.thrifty;

/**
 * Stand-in for the Thrift message-type constants under the package the generated service clients
 * import; the served thrifty-runtime keeps them in com.microsoft.thrifty.service.
 */
public final class TMessageType {
    public static final byte CALL = 1;
    public static final byte REPLY = 2;
    public static final byte EXCEPTION = 3;
    public static final byte ONEWAY = 4;

    private TMessageType() {
    }
}
