package org.valrivik.platform.android.utils;

import java.util.function.Function;
import java.util.function.Supplier;

public final class ObjectUtils {

    private ObjectUtils() {
    }

    /**
     * Applies f to the supplied value, or returns null when that value is null.
     */
    public static <A, B> B ifNotNull(Supplier<A> supplier, Function<A, B> f) {
        A value = supplier.get();
        return value == null ? null : f.apply(value);
    }
}
