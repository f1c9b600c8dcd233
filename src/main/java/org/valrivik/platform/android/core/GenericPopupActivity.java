package org.valrivik.platform.android.core;

import android.os.Bundle;

import org.valrivik.platform.android.utils.DisplayUtils;

/**
 * Use this activity if you want to show directly a pop-up with the padding
 * to avoid having a full screen popup.
 *
 * You can use GenericFragment or custom fragments.
 */
public class GenericPopupActivity extends GenericActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 15 dp scaled by screen density, e.g. 45 px at density 3.0, keeps the popup from filling
        // the screen.
        this.applySystemInsets(true, DisplayUtils.dp2px(getResources().getDisplayMetrics().density, 15));
    }
}
