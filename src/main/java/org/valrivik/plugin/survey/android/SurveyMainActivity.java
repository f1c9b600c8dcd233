package org.valrivik.plugin.survey.android;

import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.core.ValriVikUriActivity;

/**
 * Opens the survey form that the plugin URI names (query "id").
 */
public class SurveyMainActivity extends ValriVikUriActivity {
    @Override
    protected Class<? extends ValriVikFragment> mainFragment() {
        return SurveyFormFragment.class;
    }

    @Override
    protected boolean headless() {
        return false;
    }
}
