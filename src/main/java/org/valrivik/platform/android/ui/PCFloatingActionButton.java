/*
 * A floating action button whose background tint is set to the accent button state list after
 * normal construction.
 */
package org.valrivik.platform.android.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.valrivik.platform.android.R;
import org.valrivik.platform.android.utils.ThemeUtils;

/**
 * A FloatingActionButton that is colored with the accent color.
 */
public class PCFloatingActionButton extends FloatingActionButton {

    public PCFloatingActionButton(Context context) {
        // The one- and two-argument constructors chain to the three-argument one with the floating
        // action button style attribute, so the tint is set in one place.
        this(context, null);
    }

    public PCFloatingActionButton(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.floatingActionButtonStyle);
    }

    public PCFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundTintList(ThemeUtils.getAccentButtonStateList(context));
    }

}
