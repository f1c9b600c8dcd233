package org.valrivik.platform.android.utils;

/**
 * Mutable box, so a lambda can set or read a value made after it.
 */
public class Holder<V> {
    public V value;
}
