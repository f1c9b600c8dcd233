package org.valrivik.platform.android.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.core.util.Pair;

public final class DisplayUtils {

    private DisplayUtils() {
    }

    /**
     * Rounded to the nearest pixel, for example 5 dp at density 2.75 gives 14 px.
     */
    public static int dp2px(float density, float dp) {
        return Math.round(dp * density);
    }

    public static float px2dp(float density, float px) {
        return px / density;
    }

    /**
     * Width and height of the display, in dp.
     */
    public static Pair<Integer, Integer> getDisplayDimensions(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Pair<>(Math.round(px2dp(metrics.density, metrics.widthPixels)), Math.round(px2dp(metrics.density, metrics.heightPixels)));
    }
}
