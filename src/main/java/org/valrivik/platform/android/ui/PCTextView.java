/*
 * A text view whose link colour is set to the theme accent colour in each constructor. Because
 * this happens after super has applied the XML attributes, it replaces any link colour set in the
 * layout or style.
 */
package org.valrivik.platform.android.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import org.valrivik.platform.android.utils.ThemeUtils;

/**
 * A TextView whose links are in the accent colour.
 */
public class PCTextView extends AppCompatTextView {

    public PCTextView(Context context) {
        super(context);
        setLinkTextColor(ThemeUtils.getThemeAccentColor(context));
    }

    public PCTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLinkTextColor(ThemeUtils.getThemeAccentColor(context));
    }

    public PCTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLinkTextColor(ThemeUtils.getThemeAccentColor(context));
    }
}
