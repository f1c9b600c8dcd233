/*
 * Static helpers that keep the device's monitored BLE and geographic regions in step with
 * server-defined beacon groups, and report region entry or exit to the beacons service. A region
 * counts as BLE when uuid, major and minor are all set, and as geographic when radius and both
 * center coordinates are set, so one region can be both. reportBeacon sends a discovery request,
 * optionally carrying the user's recent activities. The updated group in its response feeds
 * updateBleGroup and updateGeoGroup, which diff that group's regions against those stored in the
 * model and then refresh activity detection.
 */
package org.valrivik.plugin.beacons.android;

import com.google.android.gms.location.DetectedActivity;
import com.microsoft.thrifty.service.MethodCall;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.Region;
import org.valrivik.platform.android.core.GlobalContext;
import org.valrivik.platform.android.io.ObservableThriftCall;
import org.valrivik.platform.android.io.ThriftRequestInfo;
import org.valrivik.plugin.beacons.thrift.BeaconDiscoveryRequest;
import org.valrivik.plugin.beacons.thrift.BeaconDiscoveryResponse;
import org.valrivik.plugin.beacons.thrift.BeaconGroup;
import org.valrivik.plugin.beacons.thrift.BeaconRegion;
import org.valrivik.plugin.beacons.thrift.DetectedUserActivity;

import rx.Observer;

import timber.log.Timber;

public class BeaconsUtils {

    /**
     * Returns true only if every BLE region in the input is among the stored BLE regions, and
     * other regions are ignored. For example, wanted {A,B} and stored {A,C} retain {A}, and 1 ≠ 2
     * gives false; an input with no BLE regions gives 0 == 0, true.
     */
    public static boolean areBleRegionsMonitored(GlobalContext context, Set<BeaconRegion> regions) {
        Set<BeaconRegion> wantedBleRegions = regions.stream().filter(BeaconsUtils::isBle).collect(Collectors.toSet());
        // A copy is taken so that retainAll does not shrink the set whose size is compared.
        Set<BeaconRegion> bleRegions = new HashSet<>(wantedBleRegions);
        Set<BeaconRegion> storedRegions = context.getModel().getBleRegions();
        bleRegions.retainAll(storedRegions);
        return bleRegions.size() == wantedBleRegions.size();
    }

    /**
     * Same test as areBleRegionsMonitored, applied to geographic regions and the stored geo set.
     */
    public static boolean areGeoRegionsMonitored(GlobalContext context, Set<BeaconRegion> regions) {
        Set<BeaconRegion> wantedGeoRegions = regions.stream().filter(BeaconsUtils::isGeo).collect(Collectors.toSet());
        Set<BeaconRegion> geoRegions = new HashSet<>(wantedGeoRegions);
        Set<BeaconRegion> storedRegions = context.getModel().getGeoRegions();
        geoRegions.retainAll(storedRegions);
        return geoRegions.size() == wantedGeoRegions.size();
    }

    /**
     * Two passes against the stored BLE regions already tagged with this group id. The first stops
     * monitoring those absent from the new set and clears their group link and activity flag. The
     * second starts monitoring new BLE regions and tags them. Regions kept from before keep their
     * earlier activity flag.
     */
    public static void updateBleGroup(GlobalContext context, String groupId, Boolean requiresUserActivitySet, Set<BeaconRegion> regions) {
        Set<BeaconRegion> currentlyMonitoredRegions = context.getModel().getBleRegions().stream().filter(r -> groupId.equals(context.getModel().getGroupIdForRegion(r.id))).collect(Collectors.toSet());
        for (BeaconRegion stopMonitoringRegion: currentlyMonitoredRegions) {
            if (!regions.contains(stopMonitoringRegion)) {
                context.removeBleRegion(stopMonitoringRegion);
                context.getModel().removeGroupIdForRegion(stopMonitoringRegion.id);
                context.getModel().setUserActivityRequiredForRegion(stopMonitoringRegion.id, null);
            }
        }
        for (BeaconRegion startMonitoringRegion: regions) {
            if (isBle(startMonitoringRegion) && !currentlyMonitoredRegions.contains(startMonitoringRegion)) {
                context.addBleRegion(startMonitoringRegion);
                context.getModel().setGroupIdForRegion(startMonitoringRegion.id, groupId);
                context.getModel().setUserActivityRequiredForRegion(startMonitoringRegion.id, requiresUserActivitySet);
            }
        }
        // Runs after the activity flags change, so detection reflects the updated set of regions.
        context.updateActivityDetection();
    }

    /**
     * Mirrors updateBleGroup for geographic regions, using the model's geo region store.
     */
    public static void updateGeoGroup(GlobalContext context, String groupId, Boolean requiresUserActivitySet, Set<BeaconRegion> regions) {
        Set<BeaconRegion> currentlyMonitoredRegions = context.getModel().getGeoRegions().stream().filter(r -> groupId.equals(context.getModel().getGroupIdForRegion(r.id))).collect(Collectors.toSet());
        for (BeaconRegion stopMonitoringRegion: currentlyMonitoredRegions) {
            if (!regions.contains(stopMonitoringRegion)) {
                context.removeGeoRegion(stopMonitoringRegion);
                context.getModel().removeGroupIdForRegion(stopMonitoringRegion.id);
                context.getModel().setUserActivityRequiredForRegion(stopMonitoringRegion.id, null);
            }
        }
        for (BeaconRegion startMonitoringRegion: regions) {
            if (isGeo(startMonitoringRegion) && !currentlyMonitoredRegions.contains(startMonitoringRegion)) {
                context.addGeoRegion(startMonitoringRegion);
                context.getModel().setGroupIdForRegion(startMonitoringRegion.id, groupId);
                context.getModel().setUserActivityRequiredForRegion(startMonitoringRegion.id, requiresUserActivitySet);
            }
        }
        context.updateActivityDetection();
    }

    public static Region transformBleRegion(BeaconRegion r) {
        // The region id becomes the AltBeacon unique id, which is what BeaconsListener later sends
        // back as the region id.
        return new Region(r.id, Identifier.parse(r.uuid), transformIdentifier(r.major), transformIdentifier(r.minor));
    }

    private static Identifier transformIdentifier(Integer id) {
        // A null major or minor yields a null identifier, which AltBeacon treats as matching any
        // value.
        return id != null ? Identifier.fromInt(id) : null;
    }

    /**
     * The caller picks the service call (entered or exited) through the constructor function,
     * while this method builds the request, whose region carries only its id.
     */
    public static void reportBeacon(Function<BeaconDiscoveryRequest, MethodCall<BeaconDiscoveryResponse>> constructor, String regionId, GlobalContext context) {

        BeaconDiscoveryRequest.Builder builder = new BeaconDiscoveryRequest.Builder()
                .region(new BeaconRegion.Builder()
                        .id(regionId).build());

        // Activities are attached only for regions flagged as needing them. Mapping into a set
        // merges duplicates, so ON_FOOT and WALKING together are sent as one WALKING.
        if (context.getModel().getUserActivityRequiredForRegion(regionId)) {
            Set<UserTimedActivity> userActivities = context.getModel().getUserActivitySet();
            builder.userActivities(
                    userActivities
                            .stream()
                            .map(BeaconsUtils::convertDetectedActivity)
                            .collect(Collectors.toSet())
            );
        }

        BeaconDiscoveryRequest request = builder.build();
        Timber.v("req: %s", request);

        // The request info hard-codes the plugin id "beacons" with no variant, and subscribing is
        // what sends the call.
        new ObservableThriftCall<>(context, () -> constructor.apply(request),
                new ThriftRequestInfo() {
                    public String pluginId() {
                        return "beacons";
                    }
                    public String variant() {
                        return null;
                    }
                }, (resp) -> false, request)
                .subscribeToData(new Observer<BeaconDiscoveryResponse>() {
                    @Override
                    public void onCompleted() {
                        // Unused
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures are only logged, so the model stays unchanged and nothing is
                        // retried.
                        Timber.e(e, "Could not report beacon :-\\");
                    }

                    @Override
                    public void onNext(BeaconDiscoveryResponse resp) {
                        Timber.v("resp: %s", resp);
                        // A null updatedGroup makes both checks false. A group holding both kinds
                        // of region runs both updates, each with the full region list, which each
                        // update filters by kind.
                        if (hasBle(resp.updatedGroup)) {
                            updateBleGroup(context, resp.updatedGroup.id, resp.updatedGroup.requiresUserActivities, resp.updatedGroup.regions);
                        }
                        if (hasGeo(resp.updatedGroup)) {
                            updateGeoGroup(context, resp.updatedGroup.id, resp.updatedGroup.requiresUserActivities, resp.updatedGroup.regions);
                        }
                    }
                });
    }

    /**
     * Returns true as soon as one region has radius and both center coordinates set.
     */
    public static boolean hasGeo(BeaconGroup group) {
        if (group == null) {
            return false;
        }
        for (BeaconRegion r : group.regions) {
            if (isGeo(r)) {
                return true;
            }
        }
        return false;
    }
    /**
     * Returns true as soon as one region has uuid, major and minor all set.
     */
    public static boolean hasBle(BeaconGroup group) {
        if (group == null) {
            return false;
        }
        for (BeaconRegion r : group.regions) {
            if (isBle(r)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isBle(BeaconRegion beaconRegion) {
        return beaconRegion.minor != null && beaconRegion.major != null && beaconRegion.uuid != null;
    }

    private static boolean isGeo(BeaconRegion beaconRegion) {
        return beaconRegion.radius != null && beaconRegion.centerLat != null && beaconRegion.centerLon != null;
    }

    private static DetectedUserActivity convertDetectedActivity(UserTimedActivity activity) {
        // Only these six types are mapped, and any other type is sent as UNKNOWN.
        switch (activity.activityType) {
            case DetectedActivity.STILL:
                return DetectedUserActivity.STATIONARY;
            // ON_FOOT and WALKING both become WALKING, so the two cannot be told apart on the
            // server.
            case DetectedActivity.ON_FOOT:
            case DetectedActivity.WALKING:
                return DetectedUserActivity.WALKING;
            case DetectedActivity.RUNNING:
                return DetectedUserActivity.RUNNING;
            case DetectedActivity.ON_BICYCLE:
                return DetectedUserActivity.CYCLING;
            case DetectedActivity.IN_VEHICLE:
                return DetectedUserActivity.AUTOMOTIVE;
            default:
                return DetectedUserActivity.UNKNOWN;
        }
    }
}
