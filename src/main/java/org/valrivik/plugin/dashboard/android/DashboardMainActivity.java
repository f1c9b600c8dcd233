/*
 * Hosts DashboardMainFragment as the main fragment of a ValriVikUriActivity that reports itself
 * headless. Once the base onCreate has run, it calls applySystemInsets(false, 0).
 */
package org.valrivik.plugin.dashboard.android;

import android.os.Bundle;

import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.core.ValriVikUriActivity;

/**
 * Home screen of the app, showing DashboardMainFragment. The platform URI exitAllPlugins lands
 * here.
 */
public class DashboardMainActivity extends ValriVikUriActivity {
    @Override
    protected Class<? extends ValriVikFragment> mainFragment() {
        return DashboardMainFragment.class;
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
