/*
 * On creation, binds the ReorderChildrenCall type to an in-memory cache of up to 50 entries, whose
 * factory wraps each EventsReorderRequest argument in an observable Thrift call with no disk cache
 * settings.
 */
package org.valrivik.plugin.events.android;

import android.os.Bundle;

import org.valrivik.platform.android.cache.GenericInMemoryCache;
import org.valrivik.platform.android.core.ValriVikWorker;
import org.valrivik.platform.android.io.ObservableThriftCall;
import org.valrivik.plugin.events.thrift.EventsReorderReply;
import org.valrivik.plugin.events.thrift.EventsReorderRequest;
import org.valrivik.plugin.events.thrift.EventsServiceClient;

public class EventsWorker extends ValriVikWorker {

    private final static int MEMORY_CACHE_MAX_SIZE = 50;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        bindCall(EventsServiceClient.ReorderChildrenCall.class,
                new GenericInMemoryCache<>(MEMORY_CACHE_MAX_SIZE, (arguments) ->
                {
                    // The reply predicate returns false for every reply, so unlike the pool call
                    // it flags no reply by its status.
                    ObservableThriftCall<EventsReorderReply> observableCall = new ObservableThriftCall<>(getContext(), () -> new EventsServiceClient.ReorderChildrenCall((EventsReorderRequest) arguments, getDummyCallback()), getThriftRequestInfo(), (reply) -> false, (Object) arguments);
                    return observableCall;
                }));
    }

}
