/*
 * Activity that names MapMainFragment as its main fragment and returns true from headless(). It
 * applies system insets once the base onCreate has run.
 */
package org.valrivik.plugin.map.android;

import android.os.Bundle;

import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.core.ValriVikUriActivity;

/**
 * Main activity for the Map Plugin.
 */
public class MapMainActivity extends ValriVikUriActivity {
    @Override
    protected Class<? extends ValriVikFragment> mainFragment() {
        return MapMainFragment.class;
    }

    @Override
    protected boolean headless() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so the base activity is set up before insets are applied with
        // false and 0.
        applySystemInsets(false, 0);
    }
}
