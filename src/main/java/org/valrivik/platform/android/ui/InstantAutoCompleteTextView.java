/*
 * An autocomplete text field tinted with the accent color that opens its suggestion list as soon
 * as it gains focus. It filters on any amount of typed text, including none.
 */
package org.valrivik.platform.android.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.google.android.material.textfield.MaterialAutoCompleteTextView;

import org.valrivik.platform.android.utils.ThemeUtils;

/**
 * Shows suggestions directly after the field receives focus.
 */
public class InstantAutoCompleteTextView extends MaterialAutoCompleteTextView {
    public InstantAutoCompleteTextView(Context context) {
        super(context);
        ThemeUtils.tintTextViewAccent(context, this);
    }

    public InstantAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ThemeUtils.tintTextViewAccent(context, this);
    }

    public InstantAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ThemeUtils.tintTextViewAccent(context, this);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // The list opens only on gaining focus, with a non-empty adapter and no popup already
        // showing, so an empty list never opens an empty popup and a visible one is not opened
        // again.
        if (focused && getAdapter() != null && getAdapter().getCount() > 0 && !isPopupShowing()) {
            showDropDown();
        }
    }

    @Override
    public boolean enoughToFilter() {
        return true;
    }
}
