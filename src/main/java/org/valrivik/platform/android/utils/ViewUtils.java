/*
 * Sets a foreground drawable only when the view is a FrameLayout, since View.setForeground needs
 * API 23. Any other view is left unchanged and the call is logged as an error through Timber.
 */
package org.valrivik.platform.android.utils;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;

import timber.log.Timber;

public class ViewUtils {
    public static void setForegroundCompat(View v, Drawable drawable) {
        if (v instanceof FrameLayout) {
            FrameLayout l = (FrameLayout) v;
            l.setForeground(drawable);
        } else {
            Timber.e(new RuntimeException("setForeground called on non-FrameLayout: does not work on old Androids: api<23"));
        }
    }
}
