package org.valrivik.platform.android.utils;

public final class MathUtils {

    private MathUtils() {
    }

    /**
     * True when the value has no fractional part, for example 3.0 but not 3.5.
     */
    public static boolean isWhole(double value) {
        return !Double.isInfinite(value) && value == Math.rint(value);
    }
}
