package org.valrivik.platform.android.utils;

import java.util.LinkedHashMap;
import java.util.function.Function;
import java.util.stream.Collector;

public final class MoreCollectors {

    private MoreCollectors() {
    }

    /**
     * Collects into a LinkedHashMap in encounter order. A repeated key keeps its first position
     * and takes the last value; null values are allowed.
     */
    public static <T, K, V> Collector<T, ?, LinkedHashMap<K, V>> toLinkedMap(Function<? super T, ? extends K> keyMapper, Function<? super T, ? extends V> valueMapper) {
        return Collector.of(
                LinkedHashMap::new,
                (map, element) -> map.put(keyMapper.apply(element), valueMapper.apply(element)),
                (left, right) -> {
                    left.putAll(right);
                    return left;
                });
    }
}
