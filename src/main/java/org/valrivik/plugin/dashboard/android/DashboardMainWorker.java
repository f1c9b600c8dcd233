/*
 * Registers the dashboard's three backend calls with the worker and lends widgets shared
 * auto-pagination timers. onCreate binds config, plugin URL and widget data calls, each behind an
 * in-memory cache of up to 30 entries that builds an ObservableThriftCall per request. Config and
 * widget data responses may also be served from disk for up to DISK_CACHE_MAX_VALIDITY, while
 * plugin URLs are never disk-cached. getWidgetPaginationTimerObservable keeps one timer observable
 * per template id in a map so that every caller for the same widget gets the same instance.
 */
package org.valrivik.plugin.dashboard.android;

import android.os.Bundle;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.valrivik.platform.android.cache.GenericInMemoryCache;
import org.valrivik.platform.android.cache.ThriftyCacheUsageMode;
import org.valrivik.platform.android.core.ValriVikWorker;
import org.valrivik.platform.android.io.ObservableThriftCall;
import org.valrivik.plugin.dashboard.thrift.DashboardConfigResponse;
import org.valrivik.plugin.dashboard.thrift.DashboardPluginUrlRequest;
import org.valrivik.plugin.dashboard.thrift.DashboardPluginUrlResponse;
import org.valrivik.plugin.dashboard.thrift.DashboardServiceClient.GetConfigCall;
import org.valrivik.plugin.dashboard.thrift.DashboardServiceClient.GetPluginUrlCall;
import org.valrivik.plugin.dashboard.thrift.DashboardServiceClient.GetWidgetDataCall;
import org.valrivik.plugin.dashboard.thrift.DashboardWidgetRequest;
import org.valrivik.plugin.dashboard.thrift.DashboardWidgetResponse;
import org.valrivik.plugin.dashboard.thrift.DashboardWidgetTemplate;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DashboardMainWorker extends ValriVikWorker
{
    private static final int MEMORY_CACHE_MAX_SIZE = 30;
    /**
     * In milliseconds: 31,104,000,000 / 86,400,000 = 360 days.
     */
    protected static final long DISK_CACHE_MAX_VALIDITY = 31104000000L;

    /**
     * Keyed by template id, and entries are only ever added, so the first timer built for an id is
     * reused for the life of the worker.
     */
    private final Map<String, Observable<Long>> widgetPaginationTimerObservableMap = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // retrieves dashboard configuration
        bindCall(GetConfigCall.class, new GenericInMemoryCache<>(MEMORY_CACHE_MAX_SIZE, request -> {
            // The config call is built without the request object; the request is only handed to
            // ObservableThriftCall as the cache key input.
            ObservableThriftCall<DashboardConfigResponse> observableThriftCall = new ObservableThriftCall<>(getContext(), () -> new GetConfigCall(getDummyCallback()), getThriftRequestInfo(), r -> false, request);
            observableThriftCall.setCacheMode(ThriftyCacheUsageMode.EMIT_TWICE, DashboardConfigResponse.ADAPTER,false);
            observableThriftCall.setKeepInCacheCondition((Function<DashboardConfigResponse, Boolean>) t -> true);
            // A disk-cached response is used only while its file is younger than the validity
            // limit: a file last written 100 days ago qualifies, one written 400 days ago does
            // not.
            observableThriftCall.setUseCachedObjectCondition((Function<File, Boolean>) f -> System.currentTimeMillis() - f.lastModified() < DISK_CACHE_MAX_VALIDITY);
            return observableThriftCall;
        }));

        // no disk caching for plugin URLs
        bindCall(GetPluginUrlCall.class, new GenericInMemoryCache<>(MEMORY_CACHE_MAX_SIZE, request -> {
            // Only the in-memory cache applies here, since no cache mode or disk conditions are
            // set.
            ObservableThriftCall<DashboardPluginUrlResponse> observableThriftCall = new ObservableThriftCall<>(getContext(), () -> new GetPluginUrlCall((DashboardPluginUrlRequest) request, getDummyCallback()), getThriftRequestInfo(), r -> false, request);
            return observableThriftCall;
        }));


        bindCall(GetWidgetDataCall.class, new GenericInMemoryCache<>(MEMORY_CACHE_MAX_SIZE, request -> {
            // Unlike the config call, this one forwards the request, cast to
            // DashboardWidgetRequest, into the generated client call.
            ObservableThriftCall<DashboardWidgetResponse> observableThriftCall = new ObservableThriftCall<>(getContext(), () -> new GetWidgetDataCall((DashboardWidgetRequest) request, getDummyCallback()), getThriftRequestInfo(), r -> false, request);
            observableThriftCall.setCacheMode(ThriftyCacheUsageMode.EMIT_TWICE, DashboardWidgetResponse.ADAPTER,false);
            observableThriftCall.setKeepInCacheCondition((Function<DashboardWidgetResponse, Boolean>) t -> true);
            observableThriftCall.setUseCachedObjectCondition((Function<File, Boolean>) f -> System.currentTimeMillis() - f.lastModified() < DISK_CACHE_MAX_VALIDITY);
            return observableThriftCall;
        }));
    }

    /**
     * Returns null when the template is null, or its autoPaginationInterval is null, negative or
     * 0 (an interval of 0 seconds would tick without pause).
     */
    public Observable<Long> getWidgetPaginationTimerObservable(final DashboardWidgetTemplate template) {
        // requireNonNullElse turns a null interval into -1, so a missing value fails the same > 0
        // check as a non-positive one.
        if (template != null && Objects.requireNonNullElse(template.autoPaginationInterval, -1) > 0) {
            // putIfAbsent keeps the first timer for an id. If a template with id x is first seen
            // with interval 5 and later with 10, callers still get the 5-second timer. The
            // interval ticks 0, 1, 2, ... on the computation scheduler and is delivered on the
            // main thread.
            widgetPaginationTimerObservableMap.putIfAbsent(template.id, Observable.interval(template.autoPaginationInterval, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread()));
            return widgetPaginationTimerObservableMap.get(template.id);
        }
        return null;
    }
}
