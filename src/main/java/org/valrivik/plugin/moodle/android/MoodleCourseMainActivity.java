/*
 * Activity whose main fragment is MoodleCourseMainFragment, hosted through the platform's URI
 * activity base.
 */
package org.valrivik.plugin.moodle.android;

import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.core.ValriVikUriActivity;

public class MoodleCourseMainActivity extends ValriVikUriActivity {

    @Override
    protected Class<? extends ValriVikFragment> mainFragment() {
        return MoodleCourseMainFragment.class;
    }

}
