package org.valrivik.platform.android.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class CollectionUtils {

    private CollectionUtils() {
    }

    /**
     * Builds a mutable map in argument order from key, value, key, value, ... Values may be null.
     */
    public static Map<String, String> mapOf(String... keyValuePairs) {
        if (keyValuePairs.length % 2 != 0) {
            throw new IllegalArgumentException("mapOf needs an even number of arguments");
        }
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValuePairs.length; i += 2) {
            map.put(keyValuePairs[i], keyValuePairs[i + 1]);
        }
        return map;
    }

    public static <T> List<T> treatNullAsEmpty(List<T> list) {
        return list == null ? Collections.emptyList() : list;
    }

    public static <T> Set<T> treatNullAsEmpty(Set<T> set) {
        return set == null ? Collections.emptySet() : set;
    }

    public static <K, V> Map<K, V> treatNullAsEmpty(Map<K, V> map) {
        return map == null ? Collections.emptyMap() : map;
    }

    /**
     * Returns null for a null or empty collection, else the collection itself.
     */
    public static <C extends Collection<?>> C treatEmptyAsNull(C collection) {
        return collection == null || collection.isEmpty() ? null : collection;
    }

    /**
     * A new list of the first n elements, or of all of them when there are fewer. Null gives an
     * empty list.
     */
    public static <T> List<T> prefix(List<T> list, int n) {
        List<T> source = treatNullAsEmpty(list);
        return new ArrayList<>(source.subList(0, Math.max(0, Math.min(n, source.size()))));
    }
}
