package org.valrivik.plugin.dashboard.android;

import android.os.Bundle;

import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.core.ValriVikUriActivity;

/**
 * Started by the launcher (APPWIDGET_CONFIGURE) with EXTRA_APPWIDGET_ID when a DashboardOsWidget
 * is placed. DashboardWidgetConfigurationFragment sets the result and finishes.
 */
public class DashboardWidgetConfigurationActivity extends ValriVikUriActivity {
    @Override
    protected Class<? extends ValriVikFragment> mainFragment() {
        return DashboardWidgetConfigurationFragment.class;
    }

    @Override
    protected boolean headless() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applySystemInsets(false, 0);
    }
}
