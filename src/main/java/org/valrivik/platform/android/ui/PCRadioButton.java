/*
 * A Material radio button that moves closer to its neighbours through negative vertical margins
 * and sets an accent ripple background. It recolors its circle each time the checked state
 * changes, using accent colors when checked and grays when unchecked. Every constructor runs the
 * same two setup steps after super.
 */
package org.valrivik.platform.android.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.core.content.ContextCompat;

import com.google.android.material.radiobutton.MaterialRadioButton;

import org.valrivik.platform.android.R;
import org.valrivik.platform.android.utils.DisplayUtils;
import org.valrivik.platform.android.utils.ThemeUtils;

/**
 * A radio button that uses the accent color to show whether it is checked.
 */
public class PCRadioButton extends MaterialRadioButton {

    public PCRadioButton(Context context) {
        super(context);
        adjustMargin(context);
        ThemeUtils.setAccentRippleBackgroundWhenChecked(context, this);
    }

    public PCRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        adjustMargin(context);
        ThemeUtils.setAccentRippleBackgroundWhenChecked(context, this);
    }

    public PCRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        adjustMargin(context);
        ThemeUtils.setAccentRippleBackgroundWhenChecked(context, this);
    }

    @Override
    public void setChecked(boolean checked) {
        // The recolor runs after the state change, so a button that its group unchecks also turns
        // gray.
        super.setChecked(checked);
        changeColor(checked);
    }

    private void changeColor(boolean checked) {
        final int color, statesColor;
        if (checked) {
            color = ThemeUtils.getThemeAccentColor(getContext());
            // The disabled color is the accent at half alpha, 128 of 255, with the same red, green
            // and blue.
            statesColor = Color.argb(128, Color.red(color), Color.green(color), Color.blue(color));

        } else {
            color = ContextCompat.getColor(getContext(), R.color.darker_gray);
            statesColor = ContextCompat.getColor(getContext(), R.color.lighter_gray);
        }

        // The disabled entry is listed first so that it matches a disabled button before the
        // enabled entry does.
        setButtonTintList(new ColorStateList(
                new int[][]{new int[]{-android.R.attr.state_enabled}, new int[]{android.R.attr.state_enabled}},
                new int[]{statesColor, color}
        ));
    }

    /**
     * Uses negative vertical margins to move radio buttons closer together.
     */
    private void adjustMargin(Context context) {
        // Passes -8 and the screen density to dp2px to get a negative margin in pixels.
        int margin = DisplayUtils.dp2px(context.getResources().getDisplayMetrics().density, -8);
        // New wrap-content RadioGroup params are built so the margins can be set; they replace any
        // layout params the view had at this point.
        RadioGroup.LayoutParams buttonLayout = new RadioGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The same negative margin is set on top and bottom, so neighbouring buttons overlap from
        // both sides.
        buttonLayout.setMargins(0, margin, 0, margin);
        setLayoutParams(buttonLayout);
    }

}
