/*
 * Ties a HeaderView to an AppBarLayout sibling inside a CoordinatorLayout. On each app bar change,
 * the app bar's offset becomes a collapse fraction from 0 to 1. That fraction sets the header's
 * vertical position, left margin, visibility and title text size. Dimensions are read lazily from
 * resources, and the toolbar height comes from the theme's action bar size.
 */
package org.valrivik.plugin.food.android.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

import org.valrivik.plugin.food.R;

/**
 * Moves and scales the HeaderView along with the AppBarLayout while it scrolls,
 * and hides the HeaderView once the AppBarLayout is mostly collapsed.
 */
public class CollapsingBehavior extends CoordinatorLayout.Behavior<HeaderView> {

    private int mStartMarginLeft;
    /**
     * Extra left margin added in proportion to collapse, on top of mStartMarginLeft.
     */
    private int mEndMargintLeft;
    private int mMarginRight;
    private Context mContext;
    private int mStartMarginBottom;
    private int mTitleSizeStart;
    private int mTitleSizeEnd;

    /**
     * CoordinatorLayout uses a (Context, AttributeSet) constructor for behaviors declared in XML.
     * attrs is not read, and the context is kept for resource lookups.
     */
    public CollapsingBehavior(Context context, AttributeSet attrs) {
        mContext = context;
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, HeaderView child, View dependency) {
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, HeaderView child, View dependency) {
        shouldInitProperties();

        int headerHeight = parent.findViewById(R.id.header).getHeight();
        int totalScrollRange = ((AppBarLayout) dependency).getTotalScrollRange();
        // Collapse fraction: with a scroll range of 300 px and the app bar at y = -150, this is
        // 0.5.
        float percentage = Math.abs(dependency.getY()) / totalScrollRange;

        // Places the header above the R.id.header view at the app bar's bottom edge. As percentage
        // grows, it is lifted by up to half the difference between toolbar and header heights.
        float childPositionY = dependency.getHeight() + dependency.getY()
                - child.getHeight()
                - headerHeight
                - (getToolbarHeight() - child.getHeight()) * percentage / 2;
        float percentageInvert = 1 - percentage;
        float positionBottom = mStartMarginBottom * percentageInvert;


        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
        // The left margin grows from mStartMarginLeft to mStartMarginLeft + mEndMargintLeft.
        layoutParams.leftMargin = (int) (mEndMargintLeft * percentage) + mStartMarginLeft;
        layoutParams.rightMargin = mMarginRight;
        child.setLayoutParams(layoutParams);
        child.setY(childPositionY - positionBottom);

        // The header is removed from layout once it is 80% collapsed.
        child.setVisibility(percentage < .8 ? View.VISIBLE : View.GONE);

        TextView title = child.findViewById(R.id.header_view_title);
        // Blends the two sizes linearly: start 40 px, end 20 px and 0.5 collapsed give 30 px.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTitleSizeStart * percentageInvert + mTitleSizeEnd * percentage);

        return true;
    }

    /**
     * Each value loads only while its field is still 0, so resources are read on the first layout
     * pass.
     */
    private void shouldInitProperties() {
        if (mStartMarginLeft == 0) {
            mStartMarginLeft = mContext.getResources().getDimensionPixelOffset(R.dimen.header_view_start_margin_left);
        }
        if (mEndMargintLeft == 0) {
            mEndMargintLeft = mContext.getResources().getDimensionPixelOffset(R.dimen.header_view_end_margin_left);
        }
        if (mStartMarginBottom == 0) {
            mStartMarginBottom = mContext.getResources().getDimensionPixelOffset(R.dimen.header_view_start_margin_bottom);
        }
        if (mMarginRight == 0) {
            mMarginRight = mContext.getResources().getDimensionPixelOffset(R.dimen.header_view_end_margin_right);
        }
        if (mTitleSizeStart == 0) {
            mTitleSizeStart = mContext.getResources().getDimensionPixelOffset(R.dimen.food_header_view_title_size_start);
        }
        if (mTitleSizeEnd == 0) {
            mTitleSizeEnd = mContext.getResources().getDimensionPixelOffset(R.dimen.food_header_view_title_size_end);
        }
    }

    public int getToolbarHeight() {
        final TypedValue tv = new TypedValue();
        // Returns 0 when the theme does not define actionBarSize.
        if (mContext.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            return TypedValue.complexToDimensionPixelSize(tv.data, mContext.getResources().getDisplayMetrics());
        }
        return 0;
    }
}
