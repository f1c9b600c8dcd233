/*
 * One-argument function whose apply method may throw the throwable type E.
 */
package org.valrivik.platform.android.utils.lambdas;

@FunctionalInterface
public interface ThrowingFunction<T, R, E extends Throwable> {
    R apply(T t) throws E;
}
