/*
 * A progress bar that, from each constructor, replaces both its indeterminate and its progress
 * drawables with accent-tinted versions.
 */
package org.valrivik.platform.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import org.valrivik.platform.android.utils.ThemeUtils;

/**
 * A ProgressBar that is tinted with the accent color.
 */
public class PCProgressBar extends ProgressBar {

    public PCProgressBar(Context context) {
        super(context);
        tintProgressDrawable(context);
    }

    public PCProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        tintProgressDrawable(context);
    }

    public PCProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        tintProgressDrawable(context);
    }

    public PCProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        tintProgressDrawable(context);
    }

    private void tintProgressDrawable(Context context) {
        // Both drawables are tinted because the bar can run in either mode. The result of
        // tintDrawableWithAccent is set back, so the tinted drawable takes the place of the
        // original.
        setIndeterminateDrawable(ThemeUtils.tintDrawableWithAccent(context, getIndeterminateDrawable()));
        setProgressDrawable(ThemeUtils.tintDrawableWithAccent(context, getProgressDrawable()));
    }
}
