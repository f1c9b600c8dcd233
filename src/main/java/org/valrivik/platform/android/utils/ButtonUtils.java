package org.valrivik.platform.android.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Buttons made in code, sized for LinearLayout rows (buttons) and FrameLayouts (floating button).
 */
public final class ButtonUtils {

    private ButtonUtils() {
    }

    public static MaterialButton createButton(Context context, int backgroundColor, int foregroundColor, String text,
                                              boolean expand, int strokeWidthDp, int marginHorizontalDp, int marginVerticalDp) {
        return createButton(context, backgroundColor, foregroundColor, text, expand, strokeWidthDp, 0, -1, marginHorizontalDp, marginVerticalDp);
    }

    /**
     * @param expand        whether the button shares the row's width with the other expanding ones
     * @param strokeWidthDp border width, drawn in the foreground colour
     * @param iconRes       icon drawable, 0 for none; tinted with the foreground colour
     * @param iconSizeDp    icon size, -1 for the drawable's own size
     */
    public static MaterialButton createButton(Context context, int backgroundColor, int foregroundColor, String text,
                                              boolean expand, int strokeWidthDp, int iconRes, int iconSizeDp,
                                              int marginHorizontalDp, int marginVerticalDp) {
        float density = context.getResources().getDisplayMetrics().density;
        MaterialButton button = new MaterialButton(context);
        button.setText(text);
        button.setAllCaps(false);
        button.setTextColor(foregroundColor);
        button.setBackgroundTintList(ColorStateList.valueOf(backgroundColor));
        button.setStrokeColor(ColorStateList.valueOf(foregroundColor));
        button.setStrokeWidth(DisplayUtils.dp2px(density, strokeWidthDp));
        button.setRippleColor(ColorStateList.valueOf(ColorUtils.setAlphaComponent(foregroundColor, 0x33)));
        if (iconRes != 0) {
            button.setIconResource(iconRes);
            button.setIconTint(ColorStateList.valueOf(foregroundColor));
            if (iconSizeDp > 0) {
                button.setIconSize(DisplayUtils.dp2px(density, iconSizeDp));
            }
        }
        LinearLayout.LayoutParams params = expand
                ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int horizontal = DisplayUtils.dp2px(density, marginHorizontalDp);
        int vertical = DisplayUtils.dp2px(density, marginVerticalDp);
        params.setMargins(horizontal, vertical, horizontal, vertical);
        button.setLayoutParams(params);
        return button;
    }

    /**
     * A floating action button for the bottom end corner of a FrameLayout.
     */
    public static FloatingActionButton createFab(Context context, int iconRes, int backgroundColor, int foregroundColor) {
        FloatingActionButton fab = new FloatingActionButton(context);
        fab.setImageResource(iconRes);
        fab.setBackgroundTintList(ColorStateList.valueOf(backgroundColor));
        fab.setImageTintList(ColorStateList.valueOf(foregroundColor));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
        int margin = DisplayUtils.dp2px(context.getResources().getDisplayMetrics().density, 16);
        params.setMargins(margin, margin, margin, margin);
        fab.setLayoutParams(params);
        return fab;
    }
}
