package org.valrivik.platform.android.cache;

/**
 * How ObservableThriftCall uses its disk cache.
 */
public enum ThriftyCacheUsageMode {
    /**
     * The cached value is emitted first, then the network result if it differs.
     */
    EMIT_TWICE,
    /**
     * The cached value is only used when the network call fails.
     */
    USE_CACHE_ON_ERROR
}
