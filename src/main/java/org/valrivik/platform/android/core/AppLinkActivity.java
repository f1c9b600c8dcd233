/*
 * Uri-handling activity whose main fragment is DashboardRedirectUrlFragment.
 */
package org.valrivik.platform.android.core;

import org.valrivik.plugin.dashboard.android.DashboardRedirectUrlFragment;

public class AppLinkActivity extends ValriVikUriActivity {

    @Override
    protected Class<? extends ValriVikFragment> mainFragment() {
        return DashboardRedirectUrlFragment.class;
    }
}
