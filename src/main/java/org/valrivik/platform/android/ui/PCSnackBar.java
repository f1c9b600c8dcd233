/*
 * Creates snackbars from text or from a string resource. Each one consumes all window insets, so
 * it adds no padding for system bars, and is tinted with the accent color. It is returned without
 * being shown, so the caller still has to call show.
 */
package org.valrivik.platform.android.ui;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.snackbar.Snackbar;

import org.valrivik.platform.android.utils.ThemeUtils;

/**
 * SnackBar with Material color tinting.
 */
public class PCSnackBar {

    public static Snackbar make(Context context, @NonNull View view, @NonNull CharSequence text,
                                @Snackbar.Duration int duration) {
        Snackbar snackbar = Snackbar.make(view, text, duration);
        // Clear window insets
        ViewCompat.setOnApplyWindowInsetsListener(snackbar.getView(), (v, insets) -> WindowInsetsCompat.CONSUMED);
        // The tint is applied at creation, so the returned snackbar already has the accent color
        // when the caller shows it.
        ThemeUtils.tintSnackBarAccent(context, snackbar);
        return snackbar;
    }

    /**
     * Runs the same steps as the text overload, with the message taken from a string resource id.
     */
    public static Snackbar make(Context context, @NonNull View view, @StringRes int resId, @Snackbar.Duration int duration) {
        Snackbar snackbar = Snackbar.make(view, resId, duration);
        // Clear window insets
        ViewCompat.setOnApplyWindowInsetsListener(snackbar.getView(), (v, insets) -> WindowInsetsCompat.CONSUMED);
        ThemeUtils.tintSnackBarAccent(context, snackbar);
        return snackbar;
    }
}
