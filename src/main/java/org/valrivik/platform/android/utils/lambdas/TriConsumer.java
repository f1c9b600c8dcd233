/*
 * Functional interface that accepts three arguments and returns nothing.
 */
package org.valrivik.platform.android.utils.lambdas;

@FunctionalInterface
public interface TriConsumer<T, U, V> {
    void accept(T t, U u, V v);
}
