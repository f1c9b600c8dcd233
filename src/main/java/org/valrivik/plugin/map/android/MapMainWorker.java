/*
 * Registers the map plugin's calls with the worker: three map-service calls and two raw calls, one
 * for overlays and one for icons. Each call is built by a factory that receives the request
 * parameter, and each factory is wrapped in a GenericInMemoryCache. The bindings are made in
 * onCreate, so they exist only after it has run. The layers call also gets a disk-cache policy and
 * a read timeout. Two static helpers build the external-storage paths where map files are placed.
 */
package org.valrivik.plugin.map.android;

import android.content.Context;
import android.os.Bundle;

import java.io.File;
import java.util.function.Function;

import org.valrivik.platform.android.cache.GenericInMemoryCache;
import org.valrivik.platform.android.cache.ThriftyCacheUsageMode;
import org.valrivik.platform.android.core.GlobalContext;
import org.valrivik.platform.android.core.ValriVikWorker;
import org.valrivik.platform.android.io.ObservableRawCall;
import org.valrivik.platform.android.io.ObservableThriftCall;
import org.valrivik.plugin.map.android.utils.IconsWrapper;
import org.valrivik.plugin.map.android.utils.OverlayWrapper;
import org.valrivik.plugin.map.thrift.MapLayerItemsRequest2;
import org.valrivik.plugin.map.thrift.MapLayersResponse2;
import org.valrivik.plugin.map.thrift.MapSearchRequest3;
import org.valrivik.plugin.map.thrift.MapServiceClient;
import org.valrivik.plugin.map.thrift.MapStatusCode;

public class MapMainWorker extends ValriVikWorker {

    static {
        // Runs once when the class is first loaded, so the 5000 ms read timeout for layer calls is
        // set before onCreate creates any GetLayers2Call.
        ObservableThriftCall.setReadTimeoutMillisFor(MapServiceClient.GetLayers2Call.class, 5000);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The factory makes a new call for each param; its failure test is true for any statusCode
        // other than OK, including null, because OK.equals(null) is false.
        bindCall(MapServiceClient.GetLayers2Call.class, new GenericInMemoryCache<>(MEMORY_CACHE_MAX_SIZE, param -> {
            ObservableThriftCall observableThriftCall = new ObservableThriftCall<>(
                    this.getContext(),
                    () -> new MapServiceClient.GetLayers2Call(getDummyCallback()),
                    this.getThriftRequestInfo(),
                    mapLayersResponse -> !MapStatusCode.OK.equals(mapLayersResponse.statusCode),
                    param
            );

            // Only the layers call gets a disk cache mode here; MapLayersResponse2.ADAPTER is
            // passed so a cached response can be written and read back.
            observableThriftCall.setCacheMode(ThriftyCacheUsageMode.USE_CACHE_ON_ERROR, MapLayersResponse2.ADAPTER, false);
            // Only OK responses are kept, and a cached file is used only while it is younger than
            // DISK_CACHE_MAX_VALIDITY: a file last modified 31 days ago is 2,678,400,000 ms old,
            // over the 2,592,000,000 ms limit, so it is not used.
            observableThriftCall.setKeepInCacheCondition((Function<MapLayersResponse2, Boolean>) mapLayersResponse -> mapLayersResponse.statusCode == MapStatusCode.OK);
            //noinspection UnnecessaryLambda
            observableThriftCall.setUseCachedObjectCondition((Function<File, Boolean>) file -> (System.currentTimeMillis() - file.lastModified()) < DISK_CACHE_MAX_VALIDITY);
            return observableThriftCall;
        }));

        // Search and layer-item calls use the same status test but get no disk cache settings; the
        // param is cast to the request type, so a param of another type throws ClassCastException
        // when the supplier runs.
        bindCall(MapServiceClient.Search3Call.class, new GenericInMemoryCache<>(MEMORY_CACHE_MAX_SIZE, param ->
                new ObservableThriftCall<>(
                        this.getContext(),
                        () -> new MapServiceClient.Search3Call((MapSearchRequest3) param, getDummyCallback()),
                        this.getThriftRequestInfo(),
                        mapSearchResponse -> !MapStatusCode.OK.equals(mapSearchResponse.statusCode),
                        param
                )));

        bindCall(MapServiceClient.GetMapLayerItems2Call.class, new GenericInMemoryCache<>(MEMORY_CACHE_MAX_SIZE, param ->
                new ObservableThriftCall<>(
                        this.getContext(),
                        () -> new MapServiceClient.GetMapLayerItems2Call((MapLayerItemsRequest2) param, getDummyCallback()),
                        this.getThriftRequestInfo(),
                        mapResponse -> !MapStatusCode.OK.equals(mapResponse.statusCode),
                        param
                )));

        // Overlay downloads are raw calls with a cache size of 1 instead of MEMORY_CACHE_MAX_SIZE;
        // the param must be an OverlayWrapper.
        bindCall(OverlayCall.class, new GenericInMemoryCache<>(1,
                param -> new ObservableRawCall<>(this.getContext(), this.getRawRequestInfo(),
                        new OverlayCall(this.getContext(), (OverlayWrapper) param))));

        // Icon downloads follow the same pattern, with a cache size of 1 and a param that must be
        // an IconsWrapper.
        bindCall(DownloadIconsCall.class, new GenericInMemoryCache<>(1,
                param -> new ObservableRawCall<>(this.getContext(), this.getRawRequestInfo(),
                        new DownloadIconsCall(this.getContext(), (IconsWrapper) param))));

    }

    /**
     * 30*24*60*60 is computed in int as 2,592,000, and the final 1000L widens the last multiply,
     * giving 2,592,000,000 ms; the L is needed because that value is above Integer.MAX_VALUE.
     */
    private static final long DISK_CACHE_MAX_VALIDITY = 30 * 24 * 60 * 60 * 1000L; // 30 DAYS

    // number of responses to keep in the memory cache
    private static final int MEMORY_CACHE_MAX_SIZE = 30;

    /**
     * Creates the map folder under the application's external files directory; call it before
     * writing files at paths from getLayerThumbPath. The application context must be a
     * GlobalContext, or the cast throws ClassCastException.
     */
    public static void prepareDir(Context applicationContext) {
        //Create the path to the map cache folder.
        String path = ((GlobalContext) applicationContext.getApplicationContext()).getExternalFilesDirIfPossible(null).getAbsolutePath() + "/map";
        //Create the cache folder.
        File dir = new File(path);

        // mkdirs also creates missing parent folders; its boolean result is not checked.
        if (!dir.exists()) {
            // Path to folder doesn't exist, create it.
            dir.mkdirs();
        }
    }

    /**
     * Builds the path only and does not touch the disk. For example, shortname "campus" gives
     * <external files dir>/map/layer_campus, and a null shortname gives layer_null through string
     * concatenation.
     */
    public static String getLayerThumbPath(Context applicationContext, final String shortname) {
        return ((GlobalContext) applicationContext.getApplicationContext()).getExternalFilesDirIfPossible(null).getAbsolutePath() + "/map/layer_" + shortname;
    }
}
