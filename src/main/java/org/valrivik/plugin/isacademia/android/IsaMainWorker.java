/*
 * Binds each IsAcademia Thrift call type to a factory that builds an observable server call, each
 * wrapped in an in-memory cache of up to 10 entries. Grades and schedule calls also read through a
 * disk cache in EMIT_TWICE mode and accept cached files up to 30 days old. The ICS call has no
 * disk cache. invalidateScheduleCache binds the schedule call again with a new memory cache, and
 * onCreate uses it for the first binding too.
 */
package org.valrivik.plugin.isacademia.android;

import android.os.Bundle;

import java.io.File;
import java.util.function.Function;

import org.valrivik.platform.android.cache.GenericInMemoryCache;
import org.valrivik.platform.android.cache.ThriftyCacheUsageMode;
import org.valrivik.platform.android.core.ValriVikWorker;
import org.valrivik.platform.android.io.ObservableThriftCall;
import org.valrivik.plugin.isacademia.thrift.IsAcademiaServiceClient;
import org.valrivik.plugin.isacademia.thrift.IsaGradesRequest2;
import org.valrivik.plugin.isacademia.thrift.IsaGradesResponse2;
import org.valrivik.plugin.isacademia.thrift.IsaIcsResponse;
import org.valrivik.plugin.isacademia.thrift.IsaStatusCode;
import org.valrivik.plugin.isacademia.thrift.ScheduleRequest2;
import org.valrivik.plugin.isacademia.thrift.ScheduleResponse2;

/**
 * IsaMainWorker - IsAcademia worker class.
 */
public class IsaMainWorker extends ValriVikWorker {

    /**
     * 30 × 24 × 60 × 60 × 1000 = 2,592,000,000 ms, above the int maximum of 2,147,483,647, so the
     * 30L literal is needed to keep the product in long arithmetic.
     */
    private static final long DISK_CACHE_MAX_VALIDITY = 30L * 24 * 60 * 60 * 1000; // 30 days
    /**
     * Passed as the maximum size to each of the three GenericInMemoryCache instances.
     */
    private static final int MEMORY_CACHE_MAX_SIZE = 10;


    @Override
    public void onCreate(final Bundle extras) {
        super.onCreate(extras);

        // This is also the initial binding of GetSchedule2Call, done through the same method used
        // later to reset it.
        invalidateScheduleCache();

        bindCall(IsAcademiaServiceClient.GetGrades2Call.class, new GenericInMemoryCache<>(MEMORY_CACHE_MAX_SIZE, request -> {
            // For grades the result predicate returns false for every result, while the ICS and
            // schedule calls test statusCode != OK.
            ObservableThriftCall<IsaGradesResponse2> call = new ObservableThriftCall<>(
                    getContext(),
                    () -> new IsAcademiaServiceClient.GetGrades2Call((IsaGradesRequest2) request, getDummyCallback()),
                    getThriftRequestInfo(),
                    result -> false,
                    request
            );
            call.setCacheMode(ThriftyCacheUsageMode.EMIT_TWICE, IsaGradesResponse2.ADAPTER, true);
            // Every grades response is kept on disk regardless of its status code, unlike schedule
            // responses.
            call.setKeepInCacheCondition((Function<IsaGradesResponse2, Boolean>) result -> true);
            // A cached file is used only if it was modified less than DISK_CACHE_MAX_VALIDITY ago;
            // older files are ignored.
            call.setUseCachedObjectCondition((Function<File, Boolean>) cacheFile -> System.currentTimeMillis() - cacheFile.lastModified() < DISK_CACHE_MAX_VALIDITY);
            return call;
        }));

        // Unlike the other two bindings, the last constructor argument here is null rather than
        // the request.
        bindCall(IsAcademiaServiceClient.GetIcsCall.class, new GenericInMemoryCache<>(MEMORY_CACHE_MAX_SIZE, request -> {
            // No disk caching nor request merge for GetIcs because no argument in request
            return new ObservableThriftCall<IsaIcsResponse>(
                    getContext(),
                    () -> new IsAcademiaServiceClient.GetIcsCall(getDummyCallback()),
                    getThriftRequestInfo(),
                    result -> (IsaStatusCode.OK != result.statusCode),
                    null
                );
        }));
    }


    /**
     * Each call creates a new GenericInMemoryCache for GetSchedule2Call, so schedule requests made
     * afterwards do not get entries held by the previous cache instance.
     */
    public void invalidateScheduleCache() {
        bindCall(IsAcademiaServiceClient.GetSchedule2Call.class, new GenericInMemoryCache<>(MEMORY_CACHE_MAX_SIZE, request -> {
            ObservableThriftCall<ScheduleResponse2> call = new ObservableThriftCall<>(
                    getContext(),
                    () -> new IsAcademiaServiceClient.GetSchedule2Call((ScheduleRequest2) request, getDummyCallback()),
                    getThriftRequestInfo(),
                    result -> IsaStatusCode.OK != result.statusCode,
                    request
            );
            call.setCacheMode(ThriftyCacheUsageMode.EMIT_TWICE, ScheduleResponse2.ADAPTER, true);
            // Only OK responses are written to disk, so an error result is never served later from
            // the cache.
            call.setKeepInCacheCondition((Function<ScheduleResponse2, Boolean>) result -> result.statusCode == IsaStatusCode.OK);
            call.setUseCachedObjectCondition((Function<File, Boolean>) cacheFile -> System.currentTimeMillis() - cacheFile.lastModified() < DISK_CACHE_MAX_VALIDITY);
            return call;
        }));
    }

}
