/*
 * URI-launched activity whose only customization is hosting DashboardPrivacyConsentFragment as its
 * main fragment.
 */
package org.valrivik.plugin.dashboard.android;

import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.core.ValriVikUriActivity;

public class DashboardPrivacyConsentActivity extends ValriVikUriActivity
{
    @Override
    protected Class<? extends ValriVikFragment> mainFragment() { return DashboardPrivacyConsentFragment.class; }
}
