package org.valrivik.plugin.transport.android;

import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.core.ValriVikUriActivity;

/**
 * Main activity for the Transport Plugin: its URIs open the first screen, under a toolbar.
 */
public class TransportMainActivity extends ValriVikUriActivity {
    @Override
    protected Class<? extends ValriVikFragment> mainFragment() {
        return TransportMainFragment.class;
    }

    @Override
    protected boolean headless() {
        return false;
    }
}
