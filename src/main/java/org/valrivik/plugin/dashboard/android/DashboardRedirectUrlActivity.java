/*
 * URI-launched activity that hosts DashboardRedirectUrlFragment and, after the base onCreate
 * setup, applies system insets with an extra 15 dp, converted to pixels using the current
 * display's density.
 */
package org.valrivik.plugin.dashboard.android;

import android.os.Bundle;

import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.core.ValriVikUriActivity;
import org.valrivik.platform.android.utils.DisplayUtils;

public class DashboardRedirectUrlActivity extends ValriVikUriActivity
{
    @Override
    protected Class<? extends ValriVikFragment> mainFragment() { return DashboardRedirectUrlFragment.class; }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        applySystemInsets(true, DisplayUtils.dp2px(getResources().getDisplayMetrics().density, 15));
    }
}
