package org.valrivik.platform.android.io;

import org.valrivik.platform.android.auth.ServerHeaderCapturer;

/**
 * Abstract request info for thrift requests, holding a capturer for server headers.
 */


public abstract class ThriftRequestInfo extends RequestInfo {
    /**
     * Each instance owns one capturer for the server's response headers. It is created with the
     * instance and never replaced.
     */
    private final ServerHeaderCapturer serverHeaderCapturer = new ServerHeaderCapturer();

    public ServerHeaderCapturer serverHeaderCapturer() {
        return this.serverHeaderCapturer;
    }
}
