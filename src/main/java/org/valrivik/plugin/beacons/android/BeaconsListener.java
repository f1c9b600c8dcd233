/*
 * Receives AltBeacon region-monitoring callbacks and reports region entry or exit to the beacons
 * service through BeaconsUtils.reportBeacon. The enter and exit callbacks do nothing, so reports
 * come only from didDetermineStateForRegion, which picks the entered or exited call by the state
 * it is given.
 */
package org.valrivik.plugin.beacons.android;

import android.content.Context;

import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.Region;
import org.valrivik.platform.android.core.GlobalContext;
import org.valrivik.platform.android.core.ValriVikWorker;
import org.valrivik.plugin.beacons.thrift.BeaconDiscoveryRequest;
import org.valrivik.plugin.beacons.thrift.BeaconsServiceClient;

import timber.log.Timber;

public class BeaconsListener implements MonitorNotifier {

    private final GlobalContext context;

    public BeaconsListener(Context context) {
        // The cast requires the application context to be a GlobalContext, or construction fails
        // with a ClassCastException.
        this.context = (GlobalContext) context.getApplicationContext();
    }

    @Override
    public void didEnterRegion(Region region) {
        // No implementation.
    }

    @Override
    public void didExitRegion(Region region) {
        // No implementation.
    }

    @Override
    public void didDetermineStateForRegion(int state, Region region) {
        if (state == MonitorNotifier.INSIDE) {
            Timber.v("didDetermineStateForRegion INSIDE %s", region);
            // The lambda defers building the service call until reportBeacon has filled in the
            // request, and the region's unique id is sent as the region id.
            BeaconsUtils.reportBeacon((BeaconDiscoveryRequest r) -> new BeaconsServiceClient.EnteredRegionCall(r, ValriVikWorker.getDummyCallback()), region.getUniqueId(), context);
        } else if (state == MonitorNotifier.OUTSIDE) {
            Timber.v("didDetermineStateForRegion OUTSIDE %s", region);
            BeaconsUtils.reportBeacon((BeaconDiscoveryRequest r) -> new BeaconsServiceClient.ExitedRegionCall(r, ValriVikWorker.getDummyCallback()), region.getUniqueId(), context);
        }
    }
}
