/*
 * Sets up how event pool requests are served. When the worker is created, it binds the
 * GetEventPool2 call type to an in-memory cache of up to 50 entries. The cache's factory wraps
 * each request argument in an observable Thrift call. That call falls back on a disk-cached reply
 * on error, keeps only OK replies, and accepts a cached file only while it is younger than
 * DISK_CACHE_MAX_VALIDITY.
 */
package org.valrivik.plugin.events.android;

import android.os.Bundle;

import java.io.File;
import java.util.function.Function;

import org.valrivik.platform.android.cache.GenericInMemoryCache;
import org.valrivik.platform.android.cache.ThriftyCacheUsageMode;
import org.valrivik.platform.android.core.ValriVikWorker;
import org.valrivik.platform.android.io.ObservableThriftCall;
import org.valrivik.plugin.events.thrift.EventPoolReply2;
import org.valrivik.plugin.events.thrift.EventPoolRequest2;
import org.valrivik.plugin.events.thrift.EventsServiceClient;
import org.valrivik.plugin.events.thrift.EventsStatusCode;

public class EventPoolWorker extends ValriVikWorker {

    // The maximum number of items in the memory cache
    private static final int MEMORY_CACHE_MAX_SIZE = 50;
    // The time to live on disk cache
    private static final long DISK_CACHE_MAX_VALIDITY = 1000L * 3600 * 24 * 30;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        initializeCache();
    }

    public void initializeCache() {
        bindCall(EventsServiceClient.GetEventPool2Call.class,
                new GenericInMemoryCache<>(MEMORY_CACHE_MAX_SIZE, (arguments) ->
                {
                    // The arguments must be an EventPoolRequest2 or the cast throws
                    // ClassCastException, and the reply predicate is true for each reply whose
                    // status is not OK.
                    ObservableThriftCall<EventPoolReply2> observableCall = new ObservableThriftCall<>(getContext(), () -> new EventsServiceClient.GetEventPool2Call((EventPoolRequest2) arguments, getDummyCallback()), getThriftRequestInfo(), (reply) -> reply.status != EventsStatusCode.OK, arguments);
                    observableCall.setCacheMode(ThriftyCacheUsageMode.USE_CACHE_ON_ERROR, EventPoolReply2.ADAPTER, false);
                    observableCall.setKeepInCacheCondition((Function<EventPoolReply2, Boolean>) (eventPoolReply2) -> eventPoolReply2.status == EventsStatusCode.OK);
                    // Thirty days is 2,592,000,000 ms, so a file last modified 10 days ago is used
                    // and one 31 days old is not.
                    observableCall.setUseCachedObjectCondition((Function<File, Boolean>) (file) -> (System.currentTimeMillis() - file.lastModified()) < DISK_CACHE_MAX_VALIDITY);
                    return observableCall;
                }));
    }

}
