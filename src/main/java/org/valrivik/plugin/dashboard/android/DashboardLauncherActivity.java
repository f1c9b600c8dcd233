/*
 * On creation, opens a platform URI for the exitAllPlugins action, so launching this activity
 * hands control back to the platform instead of setting up any layout of its own.
 */
package org.valrivik.plugin.dashboard.android;

import android.os.Bundle;

import org.valrivik.platform.android.core.ValriVikActivity;
import org.valrivik.platform.android.utils.ClientUriUtils;

public class DashboardLauncherActivity extends ValriVikActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        openUrl(ClientUriUtils.createPlatformUri(this, null, null, "exitAllPlugins", null));
    }
}
