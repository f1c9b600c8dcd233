/*
 * For each forum call class, registers a factory that builds an ObservableThriftCall for a given
 * request, held in an in-memory cache. The two reads store responses through their struct adapters
 * in EMIT_TWICE mode and keep only OK replies. The two add calls set no cache mode, so their
 * replies are not stored. Each call is given a predicate that holds for any status other than OK.
 */
package org.valrivik.plugin.moodle.android;

import android.os.Bundle;

import org.valrivik.platform.android.cache.GenericInMemoryCache;
import org.valrivik.platform.android.cache.ThriftyCacheUsageMode;
import org.valrivik.platform.android.core.ValriVikWorker;
import org.valrivik.platform.android.io.ObservableThriftCall;
import org.valrivik.plugin.moodle.thrift.MoodleForumAddRequest2;
import org.valrivik.plugin.moodle.thrift.MoodleForumDiscussionsResponse2;
import org.valrivik.plugin.moodle.thrift.MoodleForumPostsResponse2;
import org.valrivik.plugin.moodle.thrift.MoodleServiceClient;
import org.valrivik.plugin.moodle.thrift.MoodleSimpleIdRequest;
import org.valrivik.plugin.moodle.thrift.MoodleStatusCode2;

/**
 * Worker of the forum screens: discussions of a forum and posts of a discussion (cached, shown
 * twice), new discussions and replies (never cached).
 */
public class MoodleForumWorker extends ValriVikWorker {

    /**
     * Bounds each call class's in-memory cache, whose factories take the request as their input.
     */
    private static final int MEMORY_CACHE_MAX_SIZE = 30;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bindCall(MoodleServiceClient.GetDiscussionsCall.class, new GenericInMemoryCache<>(MEMORY_CACHE_MAX_SIZE, (MoodleSimpleIdRequest request) -> {
            ObservableThriftCall<MoodleForumDiscussionsResponse2> call = new ObservableThriftCall<>(getContext(), () -> new MoodleServiceClient.GetDiscussionsCall(request, getDummyCallback()), getThriftRequestInfo(), response -> MoodleStatusCode2.OK != response.statusCode, request);
            call.setCacheMode(ThriftyCacheUsageMode.EMIT_TWICE, MoodleForumDiscussionsResponse2.ADAPTER, true);
            // A response with any other status is not kept in the cache.
            call.setKeepInCacheCondition(response -> response.statusCode == MoodleStatusCode2.OK);
            return call;
        }));

        bindCall(MoodleServiceClient.GetPostsCall.class, new GenericInMemoryCache<>(MEMORY_CACHE_MAX_SIZE, (MoodleSimpleIdRequest request) -> {
            ObservableThriftCall<MoodleForumPostsResponse2> call = new ObservableThriftCall<>(getContext(), () -> new MoodleServiceClient.GetPostsCall(request, getDummyCallback()), getThriftRequestInfo(), response -> MoodleStatusCode2.OK != response.statusCode, request);
            call.setCacheMode(ThriftyCacheUsageMode.EMIT_TWICE, MoodleForumPostsResponse2.ADAPTER, true);
            call.setKeepInCacheCondition(response -> response.statusCode == MoodleStatusCode2.OK);
            return call;
        }));

        // Unlike the two reads above, no cache mode is set here, so a reply to a send is not
        // stored.
        bindCall(MoodleServiceClient.AddDiscussionCall.class, new GenericInMemoryCache<>(MEMORY_CACHE_MAX_SIZE, (MoodleForumAddRequest2 request) -> new ObservableThriftCall<>(getContext(), () -> new MoodleServiceClient.AddDiscussionCall(request, getDummyCallback()), getThriftRequestInfo(), response -> MoodleStatusCode2.OK != response.statusCode, request)));

        bindCall(MoodleServiceClient.AddPostCall.class, new GenericInMemoryCache<>(MEMORY_CACHE_MAX_SIZE, (MoodleForumAddRequest2 request) -> new ObservableThriftCall<>(getContext(), () -> new MoodleServiceClient.AddPostCall(request, getDummyCallback()), getThriftRequestInfo(), response -> MoodleStatusCode2.OK != response.statusCode, request)));
    }
}
