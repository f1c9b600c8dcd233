/*
 * Functional interface that accepts four arguments and returns nothing.
 */
package org.valrivik.platform.android.utils.lambdas;

@FunctionalInterface
public interface QuadConsumer<T, U, V, W> {
    void accept(T t, U u, V v, W w);
}
