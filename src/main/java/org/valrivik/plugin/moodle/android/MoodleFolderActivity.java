/*
 * Supplies MoodleCourseFragment as the main fragment that the ValriVikUriActivity base class hosts
 * for this activity.
 */
package org.valrivik.plugin.moodle.android;

import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.core.ValriVikUriActivity;

public class MoodleFolderActivity extends ValriVikUriActivity {
    @Override
    protected Class<? extends ValriVikFragment> mainFragment() {
        return MoodleCourseFragment.class;
    }
}
