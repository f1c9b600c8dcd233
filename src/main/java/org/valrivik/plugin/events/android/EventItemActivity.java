/*
 * Activity that shows EventItemFragment as its main fragment, with headless() returning false.
 */
package org.valrivik.plugin.events.android;

import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.core.ValriVikUriActivity;

public class EventItemActivity extends ValriVikUriActivity {
    
    @Override
    protected Class<? extends ValriVikFragment> mainFragment() {
        return EventItemFragment.class;
    }
    
    @Override
    protected boolean headless() {
        return false;
    }
    
}
