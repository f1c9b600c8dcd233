/*
 * Works out one accent colour and paints views with it: getThemeAccentColor tries the server value
 * read from the application's GlobalContext model, then the theme's colorAccent, then plain blue.
 * Every tint method calls it afresh, so a newly received colour shows on the next tint with no
 * cache to clear. The other methods wrap that colour into drawables, colour state lists, ripples
 * and text colours, and a few helpers turn colours into contrasting text colours or CSS hex
 * strings.
 */
package org.valrivik.platform.android.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.util.TypedValue;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.core.widget.TextViewCompat;

import com.google.android.material.snackbar.Snackbar;

import org.valrivik.platform.android.core.GlobalContext;

import timber.log.Timber;

/**
 * Colours views with the accent colour: the one the server last sent (X-PC-UPDATE-ACCENT-COLOR,
 * kept by GlobalModel), else the theme's colorAccent.
 */
public final class ThemeUtils {

    private ThemeUtils() {
    }

    public static int getThemeAccentColor(Context context) {
        // The model is read from the application context, so an activity or view context passed in
        // finds it too; any other application type skips the server colour.
        Context app = context.getApplicationContext();
        String serverAccent = app instanceof GlobalContext ? ((GlobalContext) app).getModel().getAccentColorString() : null;
        // Blank or missing values fall through to the theme lookup.
        if (serverAccent != null && !serverAccent.trim().isEmpty()) {
            String color = serverAccent.trim();
            try {
                // Color.parseColor needs a leading #, so a bare "FF8800" becomes "#FF8800"; a
                // malformed value throws, is logged below and falls through to the theme.
                return Color.parseColor(color.startsWith("#") ? color : "#" + color);
            } catch (IllegalArgumentException e) {
                Timber.w(e, "Invalid accent colour %s", serverAccent);
            }
        }
        TypedValue value = new TypedValue();
        // The AppCompat attribute is tried first, then the platform one, so themes built on either
        // set resolve.
        if (context.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorAccent, value, true)
                || context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)) {
            // A plain colour arrives as an int in data; a colour state list is not a colour type,
            // so its resource id is loaded instead, which gives its default colour.
            if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                return value.data;
            }
            if (value.resourceId != 0) {
                return ContextCompat.getColor(context, value.resourceId);
            }
        }
        // Used when neither attribute yields a colour.
        return Color.BLUE;
    }

    /**
     * The accent when enabled, the accent at 40% alpha when disabled.
     */
    public static ColorStateList getAccentButtonStateList(Context context) {
        int accent = getThemeAccentColor(context);
        // The first matching state set wins and the empty set matches every state, so the disabled
        // entry must come first.
        return new ColorStateList(
                new int[][]{new int[]{-android.R.attr.state_enabled}, new int[]{}},
                new int[]{ColorUtils.setAlphaComponent(accent, 0x66), accent});
    }

    public static Drawable tintDrawableWithAccent(Context context, Drawable drawable) {
        return tintDrawable(drawable, getThemeAccentColor(context));
    }

    public static Drawable tintDrawableWithAccent(Context context, int drawableRes) {
        return tintDrawable(context, drawableRes, getThemeAccentColor(context));
    }

    /**
     * A tinted copy of the drawable resource, or null when there is none.
     */
    public static Drawable tintDrawable(Context context, int drawableRes, int color) {
        return drawableRes == 0 ? null : tintDrawable(ContextCompat.getDrawable(context, drawableRes), color);
    }

    private static Drawable tintDrawable(Drawable drawable, int color) {
        if (drawable == null) {
            return null;
        }
        // mutate() gives this drawable its own state, so the tint does not spread to other
        // drawables loaded from the same resource.
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }

    public static void tintMenuItemAccent(Context context, MenuItem menuItem) {
        if (menuItem.getIcon() != null) {
            menuItem.setIcon(tintDrawableWithAccent(context, menuItem.getIcon()));
        }
    }

    public static void tintSnackBarAccent(Context context, Snackbar snackbar) {
        snackbar.setActionTextColor(getThemeAccentColor(context));
    }

    public static void tintTextButtonAccent(Context context, Button button) {
        if (button != null) {
            button.setTextColor(getThemeAccentColor(context));
        }
    }

    /**
     * Underline, selection and links of a text field in the accent colour.
     */
    public static void tintTextViewAccent(Context context, TextView textView) {
        int accent = getThemeAccentColor(context);
        ViewCompat.setBackgroundTintList(textView, ColorStateList.valueOf(accent));
        textView.setHighlightColor(ColorUtils.setAlphaComponent(accent, 0x66));
        textView.setLinkTextColor(accent);
    }

    /**
     * The touch ripple of the button is in the accent colour when checked, grey otherwise.
     */
    public static void setAccentRippleBackgroundWhenChecked(Context context, CompoundButton button) {
        int accent = getThemeAccentColor(context);
        ColorStateList rippleColors = new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_checked}, new int[]{}},
                new int[]{ColorUtils.setAlphaComponent(accent, 0x33), ColorUtils.setAlphaComponent(Color.GRAY, 0x33)});
        // With neither content nor mask the ripple is unbounded and draws over the nearest parent
        // background; 0x33 alpha is about 20%.
        button.setBackground(new RippleDrawable(rippleColors, null, null));
    }

    public static void accentTintImage(Context context, ImageView imageView) {
        setImageTint(imageView, getThemeAccentColor(context));
    }

    public static void setImageTint(ImageView imageView, int color) {
        ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(color));
    }

    /**
     * colorRes 0 removes the tint.
     */
    public static void setImageTintFromResource(Context context, ImageView imageView, int colorRes) {
        ImageViewCompat.setImageTintList(imageView, colorRes == 0 ? null : ColorStateList.valueOf(ContextCompat.getColor(context, colorRes)));
    }

    /**
     * Tints the compound drawables of the text view with a colour resource.
     */
    public static void setTextViewDrawableColor(Context context, TextView textView, int colorRes) {
        TextViewCompat.setCompoundDrawableTintList(textView, ColorStateList.valueOf(ContextCompat.getColor(context, colorRes)));
    }

    /**
     * Black on light backgrounds, white on dark ones.
     */
    public static int fontColorBasedOnBackground(int backgroundColor) {
        // OR-ing in 0xFF000000 makes the colour opaque so only RGB counts; white has luminance 1.0
        // and gets black, pure blue about 0.07 and gets white.
        return ColorUtils.calculateLuminance(backgroundColor | 0xFF000000) > 0.5 ? Color.BLACK : Color.WHITE;
    }

    /**
     * "#RRGGBB", for CSS.
     */
    public static String colorToHex(int color) {
        // The mask drops alpha and %06X pads to six digits, so 0xFF0000FF gives "#0000FF" rather
        // than "#FF" or an eight-digit value.
        return String.format("#%06X", 0xFFFFFF & color);
    }

    public static Drawable getSelectableItemBackground(Context context) {
        TypedValue value = new TypedValue();
        // With resolveRefs true the drawable's resource id is left in resourceId, which
        // getDrawable then loads.
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true);
        return ContextCompat.getDrawable(context, value.resourceId);
    }
}
