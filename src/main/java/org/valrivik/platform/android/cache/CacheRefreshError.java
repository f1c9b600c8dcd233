package org.valrivik.platform.android.cache;

import java.io.IOException;

/**
 * The cached value was already emitted, but refreshing it from the network failed.
 */
public class CacheRefreshError extends IOException {
    private final transient Object cached;

    public CacheRefreshError(IOException cause, Object cached) {
        super(cause);
        this.cached = cached;
    }

    public Object getCached() {
        return cached;
    }
}
