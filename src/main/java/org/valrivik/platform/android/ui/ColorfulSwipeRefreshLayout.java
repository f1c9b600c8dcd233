package org.valrivik.platform.android.ui;

import android.content.Context;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.valrivik.platform.android.utils.ThemeUtils;

/**
 * A SwipeRefreshLayout whose spinner turns in the accent colour.
 */
public class ColorfulSwipeRefreshLayout extends SwipeRefreshLayout {

    public ColorfulSwipeRefreshLayout(Context context) {
        super(context);
        setColorSchemeColors(ThemeUtils.getThemeAccentColor(context));
    }
}
