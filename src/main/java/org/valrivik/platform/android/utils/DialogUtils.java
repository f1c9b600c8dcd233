package org.valrivik.platform.android.utils;

import android.content.Context;

/**
 * Older entry point for the alert of DialogUtils2.
 */
public final class DialogUtils {

    private DialogUtils() {
    }

    public static void alert(Context context, String title, String message, Runnable onClose) {
        DialogUtils2.alert(context, title, message, onClose);
    }
}
