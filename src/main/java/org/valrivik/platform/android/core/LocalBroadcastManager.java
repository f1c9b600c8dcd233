package org.valrivik.platform.android.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * The plugins' handle on the app's one in-process broadcast bus: the androidx LocalBroadcastManager
 * that SilentUriReceiver, GlobalContext and ValriVikActivity send and listen on.
 */
public class LocalBroadcastManager {
    private final androidx.localbroadcastmanager.content.LocalBroadcastManager bus;

    private LocalBroadcastManager(Context context) {
        bus = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context);
    }

    public static LocalBroadcastManager getInstance(Context context) {
        return new LocalBroadcastManager(context);
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        bus.registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        bus.unregisterReceiver(receiver);
    }

    public boolean sendBroadcast(Intent intent) {
        return bus.sendBroadcast(intent);
    }
}
