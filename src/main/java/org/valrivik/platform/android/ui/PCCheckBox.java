/*
 * A Material check box that sets an accent ripple background when it is built and recolors its box
 * each time its checked state changes. It is accent when checked and gray when unchecked, each
 * with a separate color for the disabled state.
 */
package org.valrivik.platform.android.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.google.android.material.checkbox.MaterialCheckBox;

import org.valrivik.platform.android.R;
import org.valrivik.platform.android.utils.ThemeUtils;

/**
 * A check box that uses the accent color to show whether it is checked.
 */
public class PCCheckBox extends MaterialCheckBox {

    public PCCheckBox(Context context) {
        super(context);
        ThemeUtils.setAccentRippleBackgroundWhenChecked(context, this);
    }

    public PCCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        ThemeUtils.setAccentRippleBackgroundWhenChecked(context, this);
    }

    public PCCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ThemeUtils.setAccentRippleBackgroundWhenChecked(context, this);
    }

    @Override
    public void setChecked(boolean checked) {
        // changeColor runs after super, so the tint always matches the new state; clicks reach
        // this method through toggle, so the color follows taps as well.
        super.setChecked(checked);
        changeColor(checked);
    }

    private void changeColor(boolean checked) {
        final int color, statesColor;
        if (checked) {
            color = ThemeUtils.getThemeAccentColor(getContext());
            // The disabled color is the accent at alpha 128 of 255, about half transparent; for
            // example, accent 0xFF2196F3 gives 0x802196F3.
            statesColor = Color.argb(128, Color.red(color), Color.green(color), Color.blue(color));

        } else {
            color = ContextCompat.getColor(getContext(), R.color.darker_gray);
            statesColor = ContextCompat.getColor(getContext(), R.color.lighter_gray);
        }

        // The disabled entry comes first, so a disabled box matches it before the enabled entry is
        // checked.
        setButtonTintList(new ColorStateList(
                new int[][]{new int[]{-android.R.attr.state_enabled}, new int[]{android.R.attr.state_enabled}},
                new int[]{statesColor, color}
        ));
    }
}
