/*
 * On creation, opens the auth_url string through the parent activity and then finishes that
 * activity at once.
 */
package org.valrivik.plugin.authentication.android;

import android.os.Bundle;

import org.valrivik.platform.android.core.ValriVikActivity;
import org.valrivik.platform.android.core.ValriVikFragment;

public class SurveyLoginFragment extends ValriVikFragment {

    public SurveyLoginFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        safeCallOnParent(ValriVikActivity.class, activity -> {
            activity.openUrl(getString("auth_url"));
            activity.finish();
        });
    }
}
