/*
 * Memoizes a factory per key in a LinkedHashMap kept in recency order, and evicts the least
 * recently used entry at maxSize. All access goes through the synchronized get.
 */
package org.valrivik.platform.android.cache;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * Provide a thread safe cache of any size
 *
 */
public class GenericInMemoryCache<A, B> {

    private final Map<A, B> cache;
    private final int maxSize;
    private final Function<A, B> factory;

    public GenericInMemoryCache(int maxSize, Function<A, B> factory) {
        cache = new LinkedHashMap<>();
        this.maxSize = maxSize;
        this.factory = factory;
    }

    public synchronized B get(A key) {
        // Removing a hit and putting it back moves it to the end of iteration order, so the head
        // is the least recently used entry.
        B o = cache.remove(key);
        if (o == null) {
            o = factory.apply(key);
        }
        // A null factory result is not stored, so the factory runs again on the next lookup.
        if (o == null) {
            return null;
        } else {
            // At capacity, drops the head entry. With maxSize 2, keys a and b, and a miss on c,
            // entry a is evicted.
            if (cache.size() >= maxSize) {
                Iterator<Map.Entry<A, B>> iter = cache.entrySet().iterator();
                iter.next();
                iter.remove();
            }
            cache.put(key, o);
            return o;
        }
    }
}
