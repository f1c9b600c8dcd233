/*
 * A Material switch whose thumb and track are tinted once, at construction, from the theme accent
 * colour when checked and fixed greys otherwise. Each constructor calls tintAccent after super, so
 * these tints replace any tint the style or XML gave.
 */
package org.valrivik.platform.android.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.google.android.material.switchmaterial.SwitchMaterial;

import org.valrivik.platform.android.R;
import org.valrivik.platform.android.utils.ThemeUtils;

/**
 * A switch in the accent colour when on, grey when off.
 */
public class PCSwitch extends SwitchMaterial {

    public PCSwitch(Context context) {
        super(context);
        tintAccent(context);
    }

    public PCSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        tintAccent(context);
    }

    public PCSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        tintAccent(context);
    }

    /**
     * The checked state set comes first because a ColorStateList takes the first state set that
     * matches.
     */
    private void tintAccent(Context context) {
        int accent = ThemeUtils.getThemeAccentColor(context);
        // The empty state set matches any state, so it is the fallback used whenever the switch is
        // not checked.
        int[][] states = new int[][]{new int[]{android.R.attr.state_checked}, new int[]{}};
        setThumbTintList(new ColorStateList(states, new int[]{accent, ContextCompat.getColor(context, R.color.lighter_gray)}));
        // Alpha 0x80 is 128 of 255, about half opacity, so the checked track is a faded accent
        // under the full accent thumb.
        setTrackTintList(new ColorStateList(states, new int[]{ColorUtils.setAlphaComponent(accent, 0x80), ContextCompat.getColor(context, R.color.darker_gray)}));
    }
}
