package org.valrivik.platform.android.cache;

import java.io.IOException;

/**
 * The network call failed and a cached value stands in for its result.
 */
public class FromCacheBecauseError extends IOException {
    private final transient Object cached;

    public FromCacheBecauseError(IOException cause, Object cached) {
        super(cause);
        this.cached = cached;
    }

    public Object getCached() {
        return cached;
    }
}
