package org.valrivik.plugin.beacons.android;

import android.net.Uri;

import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.core.ValriVikUriActivity;

/**
 * Main activity for the Beacons Plugin. The URI's path /authenticate opens the BLE reader
 * authentication; any other opens the groups of its groupIds[].
 */
public class BeaconsMainActivity extends ValriVikUriActivity {
    @Override
    protected Class<? extends ValriVikFragment> mainFragment() {
        Uri dataUri = getIntent().getData();
        if (dataUri != null && "/authenticate".equals(dataUri.getPath()))
            return ElatecAuthenticationFragment.class;
        return BeaconsManageGroupsFragment.class;
    }

    /**
     * Both fragments set their title on the action bar of the wrapping toolbar.
     */
    @Override
    protected boolean headless() {
        return false;
    }
}
