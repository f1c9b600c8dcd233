/*
 * Passes a received intent's data URI on as an in-process local broadcast. The action combines the
 * plugin id, the variant and the URI's last path segment, so only a receiver registered for that
 * exact key gets the URI.
 */
package org.valrivik.platform.android.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.valrivik.platform.android.utils.ValriVikUtils;

public class SilentUriReceiver extends BroadcastReceiver {

    public static final String SILENT_URI = "SILENT_URI";

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri uri = intent.getData();

        String variant = ValriVikUtils.variantFromUri(context, intent);
        String pluginId = ValriVikUtils.pluginIdFromUri(uri);

        String requestUniqueIdentifier = uri.getLastPathSegment();
        // For plugin "p", variant "v" and last segment "42", the key is
        // "SILENT_URI_BROADCAST_p_v_42". A null part appears as "null" through string
        // concatenation.
        String broadcastKey = "SILENT_URI_BROADCAST_" + pluginId + "_" + variant + "_" + requestUniqueIdentifier;

        Intent response = new Intent(broadcastKey);
        response.putExtra("SILENT_URI", uri);
        LocalBroadcastManager.getInstance(context).sendBroadcast(response);
    }
}
