package org.valrivik.plugin.moodle.android;

import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.core.ValriVikUriActivity;

/**
 * Opens the moodle plugin's home (courses, calendar and settings tabs) from its URI.
 */
public class MoodleMainActivity extends ValriVikUriActivity {
    @Override
    protected Class<? extends ValriVikFragment> mainFragment() {
        return MoodleMainFragment.class;
    }
}
