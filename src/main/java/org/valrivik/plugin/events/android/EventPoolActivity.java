/*
 * Activity that shows EventPoolFragment as its main fragment and overrides nothing else.
 */
package org.valrivik.plugin.events.android;

import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.core.ValriVikUriActivity;

public class EventPoolActivity extends ValriVikUriActivity {
    
    @Override
    protected Class<? extends ValriVikFragment> mainFragment() {
        return EventPoolFragment.class;
    }
    
}
