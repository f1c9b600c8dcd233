package org.valrivik.plugin.cloudprint.android.utils;

import java.util.List;

/**
 * Keeps the enabled values of a dropdown, remembering the default one, then selects it.
 */
public interface DefaultValueDetector<T> {

    /**
     * Returns the enabled values among the given ones, in their order.
     */
    @SuppressWarnings("unchecked")
    List<T> take(T... values);

    /**
     * Selects the default value in the given options.
     */
    ConfigChangeAction apply(List<T> options);
}
