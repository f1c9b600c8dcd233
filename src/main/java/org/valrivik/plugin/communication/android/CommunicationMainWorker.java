/*
 * Registers, when the worker is created, one factory per remote call class, and wraps every
 * factory in a GenericInMemoryCache built with the same size constant. A factory turns a request
 * key into an observable call object. The Thrift calls cast the key to their request type, build
 * the client call lazily through a supplier, and pass a predicate over the reply. The five read
 * calls also set a disk-cache mode, a keep condition and a one-year age limit on cached files. The
 * two raw calls (download and upload) wrap a prebuilt call and flag HTTP 407 responses instead,
 * and a static helper builds the on-disk path of a message's HTML body.
 */
package org.valrivik.plugin.communication.android;

import android.content.Context;
import android.os.Bundle;

import java.io.File;
import java.util.function.Function;

import okhttp3.Response;

import org.valrivik.platform.android.cache.GenericInMemoryCache;
import org.valrivik.platform.android.cache.ThriftyCacheUsageMode;
import org.valrivik.platform.android.core.GlobalContext;
import org.valrivik.platform.android.core.ValriVikWorker;
import org.valrivik.platform.android.io.ObservableRawCall;
import org.valrivik.platform.android.io.ObservableThriftCall;
import org.valrivik.plugin.communication.android.io.DownloadMessageCall;
import org.valrivik.plugin.communication.android.io.UploadFileCall;
import org.valrivik.plugin.communication.android.io.UploadFileRequest;
import org.valrivik.plugin.communication.thrift.CommEntriesReply;
import org.valrivik.plugin.communication.thrift.CommEntryIdRequest;
import org.valrivik.plugin.communication.thrift.CommGetMessageReply;
import org.valrivik.plugin.communication.thrift.CommGetMessageRequest;
import org.valrivik.plugin.communication.thrift.CommGroupSubscriptionRequest;
import org.valrivik.plugin.communication.thrift.CommMessagePropertiesRequest;
import org.valrivik.plugin.communication.thrift.CommMessageReply;
import org.valrivik.plugin.communication.thrift.CommMessagesRequest;
import org.valrivik.plugin.communication.thrift.CommSaveMessageRequest;
import org.valrivik.plugin.communication.thrift.CommSearchRequest;
import org.valrivik.plugin.communication.thrift.CommStatusCode;
import org.valrivik.plugin.communication.thrift.CommStatusReply;
import org.valrivik.plugin.communication.thrift.CommTabsReply;
import org.valrivik.plugin.communication.thrift.CommunicationServiceClient.GetCommGroupCall;
import org.valrivik.plugin.communication.thrift.CommunicationServiceClient.GetCommGroupsCall;
import org.valrivik.plugin.communication.thrift.CommunicationServiceClient.GetCommMessageCall;
import org.valrivik.plugin.communication.thrift.CommunicationServiceClient.GetCommMessagesCall;
import org.valrivik.plugin.communication.thrift.CommunicationServiceClient.GetCommTabsCall;
import org.valrivik.plugin.communication.thrift.CommunicationServiceClient.GetMessageCall;
import org.valrivik.plugin.communication.thrift.CommunicationServiceClient.SaveMessageCall;
import org.valrivik.plugin.communication.thrift.CommunicationServiceClient.SearchCommMessagesCall;
import org.valrivik.plugin.communication.thrift.CommunicationServiceClient.UpdateCommGroupSubscriptionCall;
import org.valrivik.plugin.communication.thrift.CommunicationServiceClient.UpdateCommMessagePropertiesCall;

public class CommunicationMainWorker extends ValriVikWorker {

    /**
     * Passed as the first constructor argument to every GenericInMemoryCache in onCreate, so all
     * twelve bindings share this value.
     */
    private static final int MEMORY_CACHE_MAX_SIZE = 30;
    /**
     * Age limit in milliseconds for reusing a cached file: 365 days × 24 h × 3600 s × 1000 ms =
     * 31,536,000,000. A file last modified 400 days ago fails the use-cached-object conditions
     * below.
     */
    private static final long DISK_CACHE_MAX_VALIDITY = 31536000000L;

    static {
        // Runs once when the class is loaded, before any onCreate, so the tabs call already has
        // its 5000 ms (5 s) read timeout when its first instance is built.
        ObservableThriftCall.setReadTimeoutMillisFor(GetCommTabsCall.class, 5000);
    }

    /**
     * Each lambda below captures this and runs later, whenever a cache has to create a call for a
     * new key. A key of the wrong type then fails with a ClassCastException at the cast inside
     * that lambda.
     */
    @Override
    public void onCreate(Bundle sdkToken) {
        super.onCreate(sdkToken);

        // The tabs request takes no parameters, so the key only identifies the cache entry. Its
        // reply predicate returns false for every reply, while the other Thrift bindings return
        // true when status is not OK.
        bindCall(GetCommTabsCall.class, new GenericInMemoryCache<>(MEMORY_CACHE_MAX_SIZE, (Object _key) -> {
            ObservableThriftCall<CommTabsReply> _result = new ObservableThriftCall<>(
                 this.getContext(),
                 () -> new GetCommTabsCall(getDummyCallback()),
                 this.<CommTabsReply>getThriftRequestInfo(),
                 data -> false,
                 _key);

            // Uses USE_CACHE_ON_ERROR, whereas the other four read calls use EMIT_TWICE. The keep
            // condition below accepts every reply, matching the predicate above that never rejects
            // one.
            _result.setCacheMode(ThriftyCacheUsageMode.USE_CACHE_ON_ERROR, CommTabsReply.ADAPTER, true);
            _result.setKeepInCacheCondition(data -> true);
            // File.lastModified() returns 0 for a missing file, so the difference becomes the
            // current epoch time, which exceeds the limit and rejects the file.
            _result.setUseCachedObjectCondition(file -> System.currentTimeMillis() - file.lastModified() < DISK_CACHE_MAX_VALIDITY);
            return _result;
        }));

        // The key must be a CommMessagesRequest, the same request type that also keys the
        // single-group call below.
        bindCall(GetCommMessagesCall.class, new GenericInMemoryCache<>(MEMORY_CACHE_MAX_SIZE, (Object _key) -> {
            ObservableThriftCall<CommEntriesReply> _result = new ObservableThriftCall<>(
                 this.getContext(),
                 () -> new GetCommMessagesCall((CommMessagesRequest)_key, getDummyCallback()),
                 this.<CommEntriesReply>getThriftRequestInfo(),
                 data -> CommStatusCode.OK != data.status,
                 _key);
            _result.setCacheMode(ThriftyCacheUsageMode.EMIT_TWICE, CommEntriesReply.ADAPTER, true);
            // Only replies whose status is OK satisfy the keep condition; a reply with an error
            // status does not.
            _result.setKeepInCacheCondition(data -> CommStatusCode.OK == data.status);
            _result.setUseCachedObjectCondition(file -> System.currentTimeMillis() - file.lastModified() < DISK_CACHE_MAX_VALIDITY);
            return _result;
        }));

        // Like the tabs binding, the request is parameterless and the key serves only as the cache
        // identity.
        bindCall(GetCommGroupsCall.class, new GenericInMemoryCache<>(MEMORY_CACHE_MAX_SIZE, (Object _key) -> {
            ObservableThriftCall<CommEntriesReply> _result = new ObservableThriftCall<>(
                 this.getContext(),
                 () -> new GetCommGroupsCall(getDummyCallback()),
                 this.<CommEntriesReply>getThriftRequestInfo(),
                 data -> CommStatusCode.OK != data.status,
                 _key);
            _result.setCacheMode(ThriftyCacheUsageMode.EMIT_TWICE, CommEntriesReply.ADAPTER, true);
            _result.setKeepInCacheCondition(data -> CommStatusCode.OK == data.status);
            _result.setUseCachedObjectCondition(file -> System.currentTimeMillis() - file.lastModified() < DISK_CACHE_MAX_VALIDITY);
            return _result;
        }));

        bindCall(GetCommMessageCall.class, new GenericInMemoryCache<>(MEMORY_CACHE_MAX_SIZE, (Object _key) -> {
            ObservableThriftCall<CommMessageReply> _result = new ObservableThriftCall<>(
                 this.getContext(),
                 () -> new GetCommMessageCall((CommEntryIdRequest)_key, getDummyCallback()),
                 this.<CommMessageReply>getThriftRequestInfo(),
                 data -> CommStatusCode.OK != data.status,
                 _key);
            _result.setCacheMode(ThriftyCacheUsageMode.EMIT_TWICE, CommMessageReply.ADAPTER, true);
            _result.setKeepInCacheCondition(data -> CommStatusCode.OK == data.status);
            _result.setUseCachedObjectCondition(file -> System.currentTimeMillis() - file.lastModified() < DISK_CACHE_MAX_VALIDITY);
            return _result;
        }));

        bindCall(GetCommGroupCall.class, new GenericInMemoryCache<>(MEMORY_CACHE_MAX_SIZE, (Object _key) -> {
            ObservableThriftCall<CommEntriesReply> _result = new ObservableThriftCall<>(
                 this.getContext(),
                 () -> new GetCommGroupCall((CommMessagesRequest)_key, getDummyCallback()),
                 this.<CommEntriesReply>getThriftRequestInfo(),
                 data -> CommStatusCode.OK != data.status,
                 _key);
            _result.setCacheMode(ThriftyCacheUsageMode.EMIT_TWICE, CommEntriesReply.ADAPTER, true);
            _result.setKeepInCacheCondition(data -> CommStatusCode.OK == data.status);
            _result.setUseCachedObjectCondition(file -> System.currentTimeMillis() - file.lastModified() < DISK_CACHE_MAX_VALIDITY);
            return _result;
        }));

        // Write and search calls set no cache mode or conditions and keep only the reply-status
        // predicate.
        bindCall(UpdateCommMessagePropertiesCall.class, new GenericInMemoryCache<>(MEMORY_CACHE_MAX_SIZE, (Object _key) -> new ObservableThriftCall<>(
             this.getContext(),
             () -> new UpdateCommMessagePropertiesCall((CommMessagePropertiesRequest)_key, getDummyCallback()),
             this.<CommStatusReply>getThriftRequestInfo(),
             data -> CommStatusCode.OK != data.status,
             _key)));

        bindCall(UpdateCommGroupSubscriptionCall.class, new GenericInMemoryCache<>(MEMORY_CACHE_MAX_SIZE, (Object _key) -> new ObservableThriftCall<>(
             this.getContext(),
             () -> new UpdateCommGroupSubscriptionCall((CommGroupSubscriptionRequest)_key, getDummyCallback()),
             this.<CommStatusReply>getThriftRequestInfo(),
             data -> CommStatusCode.OK != data.status,
             _key)));

        bindCall(SearchCommMessagesCall.class, new GenericInMemoryCache<>(MEMORY_CACHE_MAX_SIZE, (Object _key) -> new ObservableThriftCall<>(
                this.getContext(),
                () -> new SearchCommMessagesCall((CommSearchRequest)_key, getDummyCallback()),
                this.<CommEntriesReply>getThriftRequestInfo(),
                data -> CommStatusCode.OK != data.status,
                _key)));

        bindCall(DownloadMessageCall.class, new GenericInMemoryCache<>(MEMORY_CACHE_MAX_SIZE, (Object _key) -> {
            // The raw call is built once per key around a DownloadMessageCall for the message id
            // string, not through a supplier as the Thrift calls are.
            ObservableRawCall _result = new ObservableRawCall<>(
                this.getContext(),
                this.<Object>getRawRequestInfo(),
                new DownloadMessageCall(this.getContext(), (String)_key));
            // Treats HTTP 407 responses as authentication errors; the cast fixes the lambda's
            // target type for setCheckAuthError.
            _result.setCheckAuthError((Function<Response, Boolean>) resp -> resp.code() == 407);
            return _result;
        }));

        bindCall(GetMessageCall.class, new GenericInMemoryCache<>(MEMORY_CACHE_MAX_SIZE, (Object _key) -> new ObservableThriftCall<>(
            this.getContext(),
            () -> new GetMessageCall((CommGetMessageRequest)_key, getDummyCallback()),
            this.<CommGetMessageReply>getThriftRequestInfo(),
            data -> CommStatusCode.OK != data.status,
            _key)));

        bindCall(SaveMessageCall.class, new GenericInMemoryCache<>(MEMORY_CACHE_MAX_SIZE, (Object _key) -> new ObservableThriftCall<>(
                this.getContext(),
                () -> new SaveMessageCall((CommSaveMessageRequest)_key, getDummyCallback()),
                this.<CommStatusReply>getThriftRequestInfo(),
                data -> CommStatusCode.OK != data.status,
                _key)));

        // Follows the same pattern as the download binding, keyed by an UploadFileRequest.
        bindCall(UploadFileCall.class, new GenericInMemoryCache<>(MEMORY_CACHE_MAX_SIZE, (Object _key) -> {
            ObservableRawCall _result = new ObservableRawCall<>(
                    this.getContext(),
                    this.<Object>getRawRequestInfo(),
                    new UploadFileCall(this.getContext(), (UploadFileRequest)_key));
            _result.setCheckAuthError((Function<Response, Boolean>) resp -> resp.code() == 407);
            return _result;
        }));
    }

    /**
     * Returns the path of the message's HTML file in the messages2 subfolder of the external cache
     * directory reported by the application's GlobalContext. The application context must be a
     * GlobalContext or the cast throws. Example: msgId "42" gives
     * <cacheDir>/communication/messages2/42.html.
     */
    public static String getMessageBlobPath(Context context, String msgId, boolean create) {
        File cacheDir = ((GlobalContext)context.getApplicationContext()).getExternalCacheDirIfPossible();

        String ownDirPath = cacheDir.getAbsolutePath() + "/communication/messages2";
        // When create is true the whole folder chain is made first. With false the path is only
        // computed, so the file may not exist yet.
        if (create) {
            new File(ownDirPath).mkdirs();
        }
        return ownDirPath + "/" + msgId + ".html";
    }
}
