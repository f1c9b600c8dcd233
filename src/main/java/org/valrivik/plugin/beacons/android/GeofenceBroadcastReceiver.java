/*
 * Reports geofence transitions to the beacons service. Events with errors are logged and dropped,
 * and transitions other than enter or exit return without a report. The kind of call, entered or
 * exited, is chosen once per event. Each triggering geofence's request id is then passed to
 * BeaconsUtils.reportBeacon with that call constructor. The calls use the worker's dummy callback,
 * so no response is handled here.
 */
package org.valrivik.plugin.beacons.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.microsoft.thrifty.service.MethodCall;

import java.util.function.Function;

import org.valrivik.platform.android.core.GlobalContext;
import org.valrivik.platform.android.core.ValriVikWorker;
import org.valrivik.plugin.beacons.thrift.BeaconDiscoveryRequest;
import org.valrivik.plugin.beacons.thrift.BeaconDiscoveryResponse;
import org.valrivik.plugin.beacons.thrift.BeaconsServiceClient;

import timber.log.Timber;

public class GeofenceBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
		if (geofencingEvent.hasError()) {
			Timber.e(new RuntimeException("geofence event has error"));
			return;
		}

		Function<BeaconDiscoveryRequest, MethodCall<BeaconDiscoveryResponse>> requestConstructor;
		switch (geofencingEvent.getGeofenceTransition()) {
			case Geofence.GEOFENCE_TRANSITION_ENTER:
				requestConstructor = req -> new BeaconsServiceClient.EnteredRegionCall(req, ValriVikWorker.getDummyCallback());
				break;
			case Geofence.GEOFENCE_TRANSITION_EXIT:
				requestConstructor = req -> new BeaconsServiceClient.ExitedRegionCall(req, ValriVikWorker.getDummyCallback());
				break;
			default:
				// Transitions other than enter and exit, such as dwell, are ignored.
				return;
		}
		// An event can trigger several geofences, and each one gets its own report.
		for (Geofence geofence : geofencingEvent.getTriggeringGeofences()) {
			BeaconsUtils.reportBeacon(requestConstructor, geofence.getRequestId(), (GlobalContext) context.getApplicationContext());
		}
	}
}
