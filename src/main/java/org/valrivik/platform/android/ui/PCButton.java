/*
 * A Material button whose background takes the accent button state list and whose text uses a
 * colored button style.
 */
package org.valrivik.platform.android.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.button.MaterialButton;

import org.valrivik.platform.android.R;
import org.valrivik.platform.android.utils.ThemeUtils;

/**
 * A Button that is colored with the accent color.
 */
public class PCButton extends MaterialButton {

    public PCButton(Context context) {
        // The shorter constructors pass the Material button style attribute down the chain, so
        // theme defaults still apply before the accent tint.
        this(context, null);
    }

    public PCButton(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.materialButtonStyle);
    }

    public PCButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundTintList(ThemeUtils.getAccentButtonStateList(context));
        setTextAppearance(R.style.ButtonColoredStyle);
    }
}
