/*
 * Registers the four transport service calls with the worker, so that a fragment can ask for one
 * by call class and request, as TransportSearchFragment does through methodCall. Each registration
 * maps a call class to a cache whose factory turns a request p into an ObservableThriftCall. The
 * call object itself comes from a supplier, and a predicate on the reply decides whether that
 * reply is reported as an error.
 */
package org.valrivik.plugin.transport.android;

import android.os.Bundle;

import org.valrivik.platform.android.cache.GenericInMemoryCache;
import org.valrivik.platform.android.core.ValriVikWorker;
import org.valrivik.platform.android.io.ObservableThriftCall;
import org.valrivik.plugin.transport.thrift.TransportServiceClient;
import org.valrivik.plugin.transport.thrift.TransportStationDetailRequest;
import org.valrivik.plugin.transport.thrift.TransportStationSearchRequest;
import org.valrivik.plugin.transport.thrift.TransportStatusCode;
import org.valrivik.plugin.transport.thrift.TransportTripSearchRequest;

/**
 * Binds the transport service Thrift calls, each behind an in-memory cache of at most 10 entries
 * keyed by its request. A reply whose status is not OK counts as an error.
 */
public class TransportMainWorker extends ValriVikWorker {

    private final static int MEMORY_CACHE_MAX_SIZE = 10;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The default stations call takes no request, so p reaches only ObservableThriftCall as
        // its last argument and never the call's constructor.
        bindCall(TransportServiceClient.GetDefaultStationsCall.class, new GenericInMemoryCache<>(MEMORY_CACHE_MAX_SIZE, (p) -> new ObservableThriftCall<>( //
                getContext(), //
                () -> new TransportServiceClient.GetDefaultStationsCall(getDummyCallback()), //
                getThriftRequestInfo(), //
                (r) -> TransportStatusCode.OK != r.statusCode, p //
        )));

        // The request is cast from the generic parameter p, so a caller must pass a
        // TransportStationSearchRequest for this call class or the cast fails when the supplier
        // builds the call.
        bindCall(TransportServiceClient.SearchStationsCall.class, new GenericInMemoryCache<>(MEMORY_CACHE_MAX_SIZE, (p) -> new ObservableThriftCall<>( //
                getContext(), //
                () -> new TransportServiceClient.SearchStationsCall((TransportStationSearchRequest) p, getDummyCallback()), //
                getThriftRequestInfo(), //
                (r) -> TransportStatusCode.OK != r.statusCode, p //
        )));

        // The error predicate here always returns false, so every station detail reply reaches the
        // observer as data, whatever its content.
        bindCall(TransportServiceClient.GetStationDetailCall.class, new GenericInMemoryCache<>(MEMORY_CACHE_MAX_SIZE, (p) -> new ObservableThriftCall<>( //
                getContext(), //
                () -> new TransportServiceClient.GetStationDetailCall((TransportStationDetailRequest) p, getDummyCallback()), //
                getThriftRequestInfo(), //
                (r) -> false, p //
        )));

        bindCall(TransportServiceClient.SearchTripsCall.class, new GenericInMemoryCache<>(MEMORY_CACHE_MAX_SIZE, (p) -> new ObservableThriftCall<>( //
                getContext(), //
                () -> new TransportServiceClient.SearchTripsCall((TransportTripSearchRequest) p, getDummyCallback()), //
                getThriftRequestInfo(), //
                (r) -> TransportStatusCode.OK != r.statusCode, p //
        )));
    }
}
