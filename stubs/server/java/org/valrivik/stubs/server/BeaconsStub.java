package org.valrivik.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.valrivik.plugin.beacons.thrift.BeaconDiscoveryRequest;
import org.valrivik.plugin.beacons.thrift.BeaconDiscoveryResponse;
import org.valrivik.plugin.beacons.thrift.BeaconGroup;
import org.valrivik.plugin.beacons.thrift.BeaconGroupMonitoringRequest;
import org.valrivik.plugin.beacons.thrift.BeaconGroupMonitoringResponse;
import org.valrivik.plugin.beacons.thrift.BeaconRegion;
import org.valrivik.plugin.beacons.thrift.BeaconRegionRequest;
import org.valrivik.plugin.beacons.thrift.BeaconRegionResponse;
import org.valrivik.plugin.beacons.thrift.DetectedUserActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the beacons service, over the "beacons" object of the data file: the groups asked
 * for (all for an empty request) with their regions and the bar title; the groups a device starts
 * and stops monitoring (kept in "monitoring"); and the region enter and exit reports (kept in
 * "reports", with the user's activities), answered with the region's group as its "updatedGroup"
 * gives it, which then replaces the group.
 */
public class BeaconsStub extends PluginService {

    public BeaconsStub() {
        super("beacons");
        method("getRegions", BeaconRegionRequest.ADAPTER, BeaconRegionResponse.ADAPTER, this::getRegions);
        method("startedMonitoringGroup", BeaconGroupMonitoringRequest.ADAPTER, BeaconGroupMonitoringResponse.ADAPTER, (ex, r) -> monitoring(ex, r, true));
        method("stoppedMonitoringGroup", BeaconGroupMonitoringRequest.ADAPTER, BeaconGroupMonitoringResponse.ADAPTER, (ex, r) -> monitoring(ex, r, false));
        method("enteredRegion", BeaconDiscoveryRequest.ADAPTER, BeaconDiscoveryResponse.ADAPTER, (ex, r) -> report(ex, r, "entered"));
        method("exitedRegion", BeaconDiscoveryRequest.ADAPTER, BeaconDiscoveryResponse.ADAPTER, (ex, r) -> report(ex, r, "exited"));
    }

    private BeaconRegionResponse getRegions(Exchange ex, BeaconRegionRequest request) {
        JsonObject d = ex.store.section(pluginId());
        List<BeaconGroup> groups = new ArrayList<>();
        for (JsonObject g : objects(d, "groups")) {
            if (request.beaconGroupIds.isEmpty() || request.beaconGroupIds.contains(str(g, "id"))) {
                groups.add(group(g));
            }
        }
        return new BeaconRegionResponse.Builder().beaconGroups(groups).barTitle(text(d, "barTitle", ex.lang())).build();
    }

    private BeaconGroupMonitoringResponse monitoring(Exchange ex, BeaconGroupMonitoringRequest request, boolean started) {
        JsonObject d = ex.store.section(pluginId());
        if (find(d, "groups", "id", request.groupId) == null) {
            throw new HttpError(404);
        }
        if (!d.has("monitoring")) {
            d.add("monitoring", new JsonArray());
        }
        JsonArray monitoring = d.getAsJsonArray("monitoring");
        JsonPrimitive id = new JsonPrimitive(request.groupId);
        monitoring.remove(id);
        if (started) {
            monitoring.add(id);
        }
        return new BeaconGroupMonitoringResponse.Builder().build();
    }

    private BeaconDiscoveryResponse report(Exchange ex, BeaconDiscoveryRequest request, String type) {
        JsonObject d = ex.store.section(pluginId());
        JsonObject group = null;
        for (JsonObject g : objects(d, "groups")) {
            if (find(g, "regions", "id", request.region.id) != null) {
                group = g;
            }
        }
        if (group == null) {
            throw new HttpError(404);
        }
        if (!d.has("reports")) {
            d.add("reports", new JsonArray());
        }
        JsonObject report = new JsonObject();
        report.addProperty("type", type);
        report.addProperty("regionId", request.region.id);
        if (request.userActivities != null) {
            JsonArray activities = new JsonArray();
            for (DetectedUserActivity activity : request.userActivities) {
                activities.add(activity.name());
            }
            report.add("userActivities", activities);
        }
        d.getAsJsonArray("reports").add(report);

        BeaconDiscoveryResponse.Builder response = new BeaconDiscoveryResponse.Builder();
        if (group.has("updatedGroup")) {
            JsonObject updated = group.getAsJsonObject("updatedGroup").deepCopy();
            updated.addProperty("id", str(group, "id"));
            JsonArray groups = d.getAsJsonArray("groups");
            groups.set(indexOf(groups, group), updated);
            response.updatedGroup(group(updated));
        }
        return response.build();
    }

    private static int indexOf(JsonArray array, JsonElement element) {
        for (int i = 0; i < array.size(); i++) {
            if (array.get(i) == element) {
                return i;
            }
        }
        return -1;
    }

    private static BeaconGroup group(JsonObject g) {
        Set<BeaconRegion> regions = new HashSet<>();
        for (JsonObject r : objects(g, "regions")) {
            regions.add(new BeaconRegion.Builder()
                    .id(str(r, "id"))
                    .uuid(str(r, "uuid"))
                    .major(integer(r, "major"))
                    .minor(integer(r, "minor"))
                    .centerLat(decimal(r, "centerLat"))
                    .centerLon(decimal(r, "centerLon"))
                    .radius(decimal(r, "radius"))
                    .build());
        }
        return new BeaconGroup.Builder()
                .id(str(g, "id"))
                .name(str(g, "name"))
                .details(str(g, "details"))
                .regions(regions)
                .requiresUserActivities(bool(g, "requiresUserActivities"))
                .requiresNotifications(bool(g, "requiresNotifications"))
                .build();
    }

    private static Double decimal(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsDouble();
    }
}
