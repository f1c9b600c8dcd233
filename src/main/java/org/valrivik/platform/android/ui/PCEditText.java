/*
 * An AppCompat edit text that applies the accent tint in each of its constructors, right after the
 * superclass finishes its own setup.
 */
package org.valrivik.platform.android.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import org.valrivik.platform.android.utils.ThemeUtils;

/**
 * An EditText that is tinted with the accent color.
 */
public class PCEditText extends AppCompatEditText {

    /**
     * Each constructor calls super directly instead of chaining, so each one repeats the tint
     * call.
     */
    public PCEditText(Context context) {
        super(context);
        ThemeUtils.tintTextViewAccent(context, this);
    }

    public PCEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        ThemeUtils.tintTextViewAccent(context, this);
    }

    public PCEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ThemeUtils.tintTextViewAccent(context, this);
    }

}
