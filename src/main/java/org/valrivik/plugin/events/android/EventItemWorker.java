/*
 * Builds two in-memory caches of up to 50 calls each in onCreate, keyed by request, so equal
 * requests get the same ObservableThriftCall. Event-item calls are fetched through
 * createOrGetObservableCall, which must not be called before onCreate sets the cache. The
 * reminder-settings cache is instead registered with bindCall under its call class.
 */
package org.valrivik.plugin.events.android;

import android.os.Bundle;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.valrivik.platform.android.cache.GenericInMemoryCache;
import org.valrivik.platform.android.cache.ThriftyCacheUsageMode;
import org.valrivik.platform.android.core.ValriVikWorker;
import org.valrivik.platform.android.io.ObservableThriftCall;
import org.valrivik.plugin.events.thrift.EventItemReminderSettingsReply2;
import org.valrivik.plugin.events.thrift.EventItemReminderSettingsRequest2;
import org.valrivik.plugin.events.thrift.EventItemReply2;
import org.valrivik.plugin.events.thrift.EventItemRequest2;
import org.valrivik.plugin.events.thrift.EventsServiceClient;
import org.valrivik.plugin.events.thrift.EventsStatusCode;

/**
 * Provides cached observable calls for an event's detail and for its reminder settings.
 */
public class EventItemWorker extends ValriVikWorker {
    
    private static final long DISK_CACHE_MAX_VALIDITY = TimeUnit.DAYS.toMillis(30); //30 days
    private static final int MEMORY_CACHE_MAX_SIZE = 50;
    private GenericInMemoryCache<EventItemRequest2, ObservableThriftCall<EventItemReply2>> observablesCache;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // An event-item call flags non-OK replies through the predicate passed fourth. It uses the
        // disk cache on error and keeps only OK replies in that cache.
        observablesCache = new GenericInMemoryCache<>(MEMORY_CACHE_MAX_SIZE, request -> {
            
            ObservableThriftCall<EventItemReply2> eventItemCall = new ObservableThriftCall<>(
                    getContext(),
                    () -> new EventsServiceClient.GetEventItem2Call(request, getDummyCallback()),
                    getThriftRequestInfo(),
                    reply -> reply.status != EventsStatusCode.OK,
                    request
            );
            eventItemCall.setCacheMode(ThriftyCacheUsageMode.USE_CACHE_ON_ERROR, EventItemReply2.ADAPTER, false);
            eventItemCall.setKeepInCacheCondition(reply -> reply.status == EventsStatusCode.OK);
            // A cached file is used only if it was modified less than 30 days ago; for example, a
            // file written 31 days ago is ignored.
            eventItemCall.setUseCachedObjectCondition((File file) -> (System.currentTimeMillis() - file.lastModified()) < DISK_CACHE_MAX_VALIDITY);
            return eventItemCall;
        });
        
        // Reminder-settings calls never flag a reply and set no cache mode. The generic request is
        // cast to EventItemReminderSettingsRequest2 each time a call is created.
        bindCall(EventsServiceClient.SetEventItemReminderSettings2Call.class,
                new GenericInMemoryCache<>(MEMORY_CACHE_MAX_SIZE, request -> {
                    ObservableThriftCall<EventItemReminderSettingsReply2> poolCall = new ObservableThriftCall<>(
                            getContext(),
                            () -> new EventsServiceClient.SetEventItemReminderSettings2Call((EventItemReminderSettingsRequest2) request, getDummyCallback()),
                            getThriftRequestInfo(),
                            reply -> false,
                            request
                    );
                    return poolCall;
                }));
        
    }
    
    public ObservableThriftCall<EventItemReply2> createOrGetObservableCall(EventItemRequest2 request) {
        return observablesCache.get(request);
    }
}
