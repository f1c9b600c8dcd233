/*
 * A bottom navigation bar that, from every constructor, colors item text and icons gray when
 * unchecked and with the theme accent when checked. It also consumes all window insets so that it
 * adds no padding for system bars.
 */
package org.valrivik.platform.android.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.valrivik.platform.android.R;
import org.valrivik.platform.android.utils.ThemeUtils;

public class PCBottomNavigationView extends BottomNavigationView {

    public PCBottomNavigationView(Context context) {
        super(context);
        // Setup runs after super, so these colors override any that the XML style set.
        setupNavigationBar(context);
    }

    public PCBottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupNavigationBar(context);
    }

    public PCBottomNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupNavigationBar(context);
    }

    public PCBottomNavigationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupNavigationBar(context);
    }

    /**
     * Sets the colors of the bottom navigation bar and clears its window insets.
     */
    private void setupNavigationBar(Context ctx) {
        // Gray when unchecked, accent color when checked
        ColorStateList stateList = new ColorStateList(
                new int[][]{new int[]{-android.R.attr.state_checked}, new int[]{android.R.attr.state_checked}},
                new int[]{
                        ContextCompat.getColor(ctx, R.color.dark_gray),
                        ThemeUtils.getThemeAccentColor(ctx)
                });

        // One state list is used for both text and icons. Android uses the first entry that
        // matches, so the negated state_checked entry covers unchecked items and the second entry
        // covers checked ones.
        setItemTextColor(stateList);
        setItemIconTintList(stateList);

        // Clear window insets
        ViewCompat.setOnApplyWindowInsetsListener(this, (v, windowInsets) -> WindowInsetsCompat.CONSUMED);
    }
}
