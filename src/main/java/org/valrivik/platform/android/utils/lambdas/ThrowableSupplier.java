/*
 * Supplier whose get method may throw the checked throwable type T.
 */
package org.valrivik.platform.android.utils.lambdas;

@FunctionalInterface
public interface ThrowableSupplier<R, T extends Throwable> {
    R get() throws T;
}
