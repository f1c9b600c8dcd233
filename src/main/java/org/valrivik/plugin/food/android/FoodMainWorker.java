/*
 * Registers a call factory for each food service request type with the worker's bindCall:
 * restaurants, meal types, meals and satisfaction reports. Each factory sits inside its own
 * GenericInMemoryCache of up to ten entries and builds an ObservableThriftCall from the request
 * parameter p. The three read calls also share a disk-cache setup. Only responses with an OK
 * status are stored, and a stored file is reused only while it is under six hours old. Meals are
 * bound through invalidateMealCache, so the same method can later swap in a fresh meal binding.
 */
package org.valrivik.plugin.food.android;

import android.os.Bundle;

import java.io.File;
import java.util.function.Function;

import org.valrivik.platform.android.cache.GenericInMemoryCache;
import org.valrivik.platform.android.cache.ThriftyCacheUsageMode;
import org.valrivik.platform.android.core.ValriVikWorker;
import org.valrivik.platform.android.io.ObservableThriftCall;
import org.valrivik.plugin.food.thrift.FoodMealsRequest;
import org.valrivik.plugin.food.thrift.FoodMealsResponse;
import org.valrivik.plugin.food.thrift.FoodRestaurantsResponse;
import org.valrivik.plugin.food.thrift.FoodSatisfactionRequest;
import org.valrivik.plugin.food.thrift.FoodServiceClient;
import org.valrivik.plugin.food.thrift.FoodStatusCode;
import org.valrivik.plugin.food.thrift.FoodTypesResponse;

public class FoodMainWorker extends ValriVikWorker {

    /**
     * Capacity passed to each GenericInMemoryCache; each call type gets its own instance of this
     * size.
     */
    private final static int MEMORY_CACHE_MAX_SIZE = 10;
    /**
     * 6 × 3600 × 1000 = 21,600,000 ms, which is compared against how long ago a cached file was
     * last modified.
     */
    private static final long DISK_CACHE_MAX_VALIDITY = 6 * 3600 * 1000; // 6 hours

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Binds the meals call first, through the public method that callers can invoke again to
        // rebind it.
        invalidateMealCache();

        bindCall(FoodServiceClient.GetRestaurantsCall.class, new GenericInMemoryCache<>(MEMORY_CACHE_MAX_SIZE, (p) -> {
            ObservableThriftCall call = new ObservableThriftCall<>( //
                    getContext(), //
                    () -> new FoodServiceClient.GetRestaurantsCall(getDummyCallback()), //
                    getThriftRequestInfo(), //
                    (r) -> FoodStatusCode.OK != r.status, p //
            );

            // Restaurant responses are written to disk using the generated ADAPTER for
            // FoodRestaurantsResponse.
            call.setCacheMode(ThriftyCacheUsageMode.EMIT_TWICE, FoodRestaurantsResponse.ADAPTER, false);
            // A response with any non-OK status is never stored, so a failure cannot replace a
            // good cached copy.
            call.setKeepInCacheCondition((Function<FoodRestaurantsResponse, Boolean>) r -> FoodStatusCode.OK == r.status);
            // Example: a file written 5 hours ago gives 18,000,000 ms, which is under 21,600,000,
            // so it is reused; at 7 hours it is ignored.
            call.setUseCachedObjectCondition((Function<File, Boolean>) f -> (System.currentTimeMillis() - f.lastModified()) < DISK_CACHE_MAX_VALIDITY);

            return call;
        }));

        bindCall(FoodServiceClient.GetMealTypesCall.class, new GenericInMemoryCache<>(MEMORY_CACHE_MAX_SIZE, (p) -> {
            ObservableThriftCall call = new ObservableThriftCall<>( //
                    getContext(), //
                    () -> new FoodServiceClient.GetMealTypesCall(getDummyCallback()), //
                    getThriftRequestInfo(), //
                    (r) -> FoodStatusCode.OK != r.status, p //
            );

            call.setCacheMode(ThriftyCacheUsageMode.EMIT_TWICE, FoodTypesResponse.ADAPTER, false);
            call.setKeepInCacheCondition((Function<FoodTypesResponse, Boolean>) r -> FoodStatusCode.OK == r.status);
            call.setUseCachedObjectCondition((Function<File, Boolean>) f -> (System.currentTimeMillis() - f.lastModified()) < DISK_CACHE_MAX_VALIDITY);

            return call;
        }));

        // Satisfaction reports get no cache mode or conditions, and p is cast to
        // FoodSatisfactionRequest, so callers must pass that type as the parameter.
        bindCall(FoodServiceClient.ReportFoodSatisfactionCall.class, new GenericInMemoryCache<>(MEMORY_CACHE_MAX_SIZE, (p) -> new ObservableThriftCall<>( //
                getContext(), //
                () -> new FoodServiceClient.ReportFoodSatisfactionCall((FoodSatisfactionRequest) p, getDummyCallback()), //
                getThriftRequestInfo(), //
                (r) -> FoodStatusCode.OK != r.status, p //
        )));

    }

    /**
     * Each call builds and binds a brand-new GenericInMemoryCache for GetMealsCall, with p cast to
     * FoodMealsRequest. Disk entries still follow the same OK-status and six-hour rules.
     */
    public void invalidateMealCache() {
        bindCall(FoodServiceClient.GetMealsCall.class, new GenericInMemoryCache<>(MEMORY_CACHE_MAX_SIZE, (p) -> {
            ObservableThriftCall call = new ObservableThriftCall<>( //
                    getContext(), //
                    () -> new FoodServiceClient.GetMealsCall((FoodMealsRequest) p, getDummyCallback()), //
                    getThriftRequestInfo(), //
                    (r) -> FoodStatusCode.OK != r.status, p //
            );

            call.setCacheMode(ThriftyCacheUsageMode.EMIT_TWICE, FoodMealsResponse.ADAPTER, false);
            call.setKeepInCacheCondition((Function<FoodMealsResponse, Boolean>) r -> FoodStatusCode.OK == r.status);
            call.setUseCachedObjectCondition((Function<File, Boolean>) f -> (System.currentTimeMillis() - f.lastModified()) < DISK_CACHE_MAX_VALIDITY);

            return call;
        }));
    }
}
