/*
 * Registers three beacon-service calls when the worker is created, each behind an in-memory cache
 * of at most 10 entries, and holds a map of beacon groups by id. Region lookups also get
 * disk-cache settings, and cached files are reused only while younger than 30 days. The two
 * monitoring calls (started and stopped) are bound with no cache settings beyond the in-memory
 * cache.
 */
package org.valrivik.plugin.beacons.android;

import android.os.Bundle;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import org.valrivik.platform.android.cache.GenericInMemoryCache;
import org.valrivik.platform.android.cache.ThriftyCacheUsageMode;
import org.valrivik.platform.android.core.ValriVikWorker;
import org.valrivik.platform.android.io.ObservableThriftCall;
import org.valrivik.plugin.beacons.thrift.BeaconGroup;
import org.valrivik.plugin.beacons.thrift.BeaconGroupMonitoringRequest;
import org.valrivik.plugin.beacons.thrift.BeaconRegionRequest;
import org.valrivik.plugin.beacons.thrift.BeaconRegionResponse;
import org.valrivik.plugin.beacons.thrift.BeaconsServiceClient;

public class BeaconsMainWorker extends ValriVikWorker {

    private Map<String, BeaconGroup> beaconGroupsById = new HashMap<>();

    public BeaconsMainWorker() {
        super();
    }

    @Override
    public void onCreate(Bundle pluginStore) {
        super.onCreate(pluginStore);
        // Each cache turns a request into an ObservableThriftCall, whose supplier builds a fresh
        // GetRegionsCall from that request when the call runs.
        bindCall(BeaconsServiceClient.GetRegionsCall.class, new GenericInMemoryCache<>(
                MEMORY_CACHE_MAX_SIZE,
                request -> {
                    ObservableThriftCall call =
                            new ObservableThriftCall<>(getContext(), () -> new BeaconsServiceClient.GetRegionsCall((BeaconRegionRequest) request, getDummyCallback()), getThriftRequestInfo(), response -> false, request);
                    // Cached responses are serialised with the generated BeaconRegionResponse
                    // adapter.
                    call.setCacheMode(ThriftyCacheUsageMode.EMIT_TWICE, BeaconRegionResponse.ADAPTER, false);
                    // Every response is kept in the cache, whatever its content.
                    call.setKeepInCacheCondition((Function<BeaconRegionResponse, Boolean>) r -> true);
                    // The file's modification time sets its age: a file written 31 days ago is
                    // 2,678,400,000 ms old, which exceeds 2,592,000,000, so it is not used.
                    call.setUseCachedObjectCondition((Function<File, Boolean>) f -> {
                        long age = System.currentTimeMillis() - f.lastModified();
                        return age < DISK_CACHE_MAX_VALIDITY;
                    });
                    return call;
                }));
        bindCall(BeaconsServiceClient.StartedMonitoringGroupCall.class, new GenericInMemoryCache<>(
                MEMORY_CACHE_MAX_SIZE,
                request -> new ObservableThriftCall<>(getContext(), () -> new BeaconsServiceClient.StartedMonitoringGroupCall((BeaconGroupMonitoringRequest) request, getDummyCallback()), getThriftRequestInfo(), response -> false, request)));

        bindCall(BeaconsServiceClient.StoppedMonitoringGroupCall.class, new GenericInMemoryCache<>(
                MEMORY_CACHE_MAX_SIZE,
                request -> new ObservableThriftCall<>(getContext(), () -> new BeaconsServiceClient.StoppedMonitoringGroupCall((BeaconGroupMonitoringRequest) request, getDummyCallback()), getThriftRequestInfo(), response -> false, request)));
    }

    /**
     * Returns the live map, so callers share and can change the worker's state directly.
     */
    public Map<String, BeaconGroup> getBeaconGroupsById() {
        return beaconGroupsById;
    }

    /**
     * Replaces the map reference rather than copying entries into the existing map.
     */
    public void setBeaconGroupsById(Map<String, BeaconGroup> beaconGroupsById) {
        this.beaconGroupsById = beaconGroupsById;
    }

    private static final int MEMORY_CACHE_MAX_SIZE = 10;
    /**
     * The final 1000L factor makes the last multiplication long; 2,592,000,000 would overflow int,
     * whose maximum is 2,147,483,647.
     */
    private static final long DISK_CACHE_MAX_VALIDITY = 30 * 24 * 60 * 60 * 1000L; // 30 days in milliseconds.

}
