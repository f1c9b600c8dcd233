/*
 * Registers a factory for each cloud-print call type when the worker is created. Each factory
 * turns a request object into an observable call wrapper, held in a bounded in-memory cache.
 * Thrift calls use ObservableThriftCall with a predicate on the response. The upload and
 * thumbnail-download calls use ObservableRawCall with a check on HTTP status 407. The static block
 * sets the read timeouts for preview and printing when the class loads.
 */
package org.valrivik.plugin.cloudprint.android;

import android.os.Bundle;

import java.io.File;
import java.util.Arrays;
import java.util.function.Function;

import okhttp3.Response;

import org.valrivik.platform.android.cache.GenericInMemoryCache;
import org.valrivik.platform.android.cache.ThriftyCacheUsageMode;
import org.valrivik.platform.android.core.ValriVikWorker;
import org.valrivik.platform.android.io.ObservableRawCall;
import org.valrivik.platform.android.io.ObservableThriftCall;
import org.valrivik.plugin.cloudprint.android.io.DownloadThumbCall;
import org.valrivik.plugin.cloudprint.android.io.DownloadThumbRequest;
import org.valrivik.plugin.cloudprint.android.io.UploadFileCall;
import org.valrivik.plugin.cloudprint.android.io.UploadFileRequest;
import org.valrivik.plugin.cloudprint.thrift.CloudPrintAvailableConfigRequest;
import org.valrivik.plugin.cloudprint.thrift.CloudPrintServiceClient;
import org.valrivik.plugin.cloudprint.thrift.CloudPrintStatusCode;
import org.valrivik.plugin.cloudprint.thrift.PrintAccountBalanceResponse;
import org.valrivik.plugin.cloudprint.thrift.PrintAccountTransferRequest;
import org.valrivik.plugin.cloudprint.thrift.PrintDocumentRequest;

public class PrintWorker extends ValriVikWorker {

    /**
     * Entry limit for every GenericInMemoryCache created in onCreate; each bound call type gets
     * its own cache of this size.
     */
    private static final int MEMORY_CACHE_MAX_SIZE = 30;
    /**
     * Maximum age of a cached balance file: 30 * 24 * 3600 * 1000 = 2,592,000,000 ms, which is 30
     * days. The trailing L makes the last multiplication a long one, because that product would
     * not fit in an int, whose maximum is 2,147,483,647.
     */
    private static final long DISK_CACHE_MAX_VALIDITY = 30 * 24 * 3600 * 1000L;

    @Override
    public void onCreate(Bundle extra) {
        super.onCreate(extra);

        // The print and preview predicates return false for these statuses. Besides OK, the list
        // holds three non-OK codes, so those responses get the same predicate result as OK. Both
        // lambdas below capture this array.
        CloudPrintStatusCode[] acceptedStatuses = new CloudPrintStatusCode[] {
                CloudPrintStatusCode.OK,
                CloudPrintStatusCode.DECRYPTION_PASSWORD_REQUIRED,
                CloudPrintStatusCode.FILE_TOO_BIG,
                CloudPrintStatusCode.UNSUPPORTED_FILE_FORMAT
        };
        // Each factory casts the cached request to the type its call expects, so a request of
        // another type fails there. The available-config predicate is false for every response.
        bindCall(
                CloudPrintServiceClient.GetAvailableConfigCall.class,
                new GenericInMemoryCache<>(MEMORY_CACHE_MAX_SIZE, (req) -> new ObservableThriftCall<>(
                        getContext(),
                        () -> new CloudPrintServiceClient.GetAvailableConfigCall((CloudPrintAvailableConfigRequest) req, getDummyCallback()),
                        getThriftRequestInfo(),
                        (cloudPrintAvailableConfigResponse -> false),
                        req
                ))
        );
        // The predicate is true only when the status is outside acceptedStatuses. For example,
        // FILE_TOO_BIG gives false, and any unlisted code gives true.
        bindCall(
                CloudPrintServiceClient.PrintDocumentCall.class,
                new GenericInMemoryCache<>(MEMORY_CACHE_MAX_SIZE, (req) -> new ObservableThriftCall<>(
                        getContext(),
                        () -> new CloudPrintServiceClient.PrintDocumentCall((PrintDocumentRequest) req, getDummyCallback()),
                        getThriftRequestInfo(),
                        (printDocumentResponse -> !Arrays.asList(acceptedStatuses).contains(printDocumentResponse.statusCode)),
                        req
                ))
        );
        bindCall(
                UploadFileCall.class,
                new GenericInMemoryCache<>(MEMORY_CACHE_MAX_SIZE, (req) -> {
                    ObservableRawCall observableRawCall = new ObservableRawCall<>(
                            getContext(),
                            getRawRequestInfo(),
                            new UploadFileCall(getContext(), (UploadFileRequest) req)
                    );
                    // The auth-error check matches only HTTP 407 (Proxy Authentication Required);
                    // every other code, including 401, gives false.
                    observableRawCall.setCheckAuthError((Function<Response, Boolean>) (r) -> r.code() == 407);
                    return observableRawCall;
                })
        );
        // Preview takes the same PrintDocumentRequest and the same status predicate as printing,
        // but it gets a longer read timeout in the static block.
        bindCall(
                CloudPrintServiceClient.PrintPreviewCall.class,
                new GenericInMemoryCache<>(MEMORY_CACHE_MAX_SIZE, (req) -> new ObservableThriftCall<>(
                        getContext(),
                        () -> new CloudPrintServiceClient.PrintPreviewCall((PrintDocumentRequest) req, getDummyCallback()),
                        getThriftRequestInfo(),
                        (printPreviewDocumentResponse) -> !Arrays.asList(acceptedStatuses).contains(printPreviewDocumentResponse.statusCode),
                        req
                ))
        );
        bindCall(
                DownloadThumbCall.class,
                new GenericInMemoryCache<>(MEMORY_CACHE_MAX_SIZE, (req) -> {
                    ObservableRawCall observableRawCall = new ObservableRawCall<>(
                            getContext(),
                            getRawRequestInfo(),
                            new DownloadThumbCall(getContext(), (DownloadThumbRequest) req)
                    );
                    // Same check as the upload call: only a 407 response counts as an auth error.
                    observableRawCall.setCheckAuthError((Function<Response, Boolean>) (r) -> r.code() == 407);
                    return observableRawCall;
                })
        );
        bindCall(
                CloudPrintServiceClient.GetAccountBalanceCall.class,
                new GenericInMemoryCache<>(MEMORY_CACHE_MAX_SIZE, (req) -> {
                    // The balance client call takes no request argument, so req reaches only the
                    // wrapper. The predicate is true for every status except OK.
                    ObservableThriftCall call = new ObservableThriftCall<>(
                            getContext(),
                            () -> new CloudPrintServiceClient.GetAccountBalanceCall(getDummyCallback()),
                            getThriftRequestInfo(),
                            (printAccountBalanceResponse -> CloudPrintStatusCode.OK != printAccountBalanceResponse.statusCode),
                            req
                    );
                    // This is the only call bound here that gets a cache mode, here EMIT_TWICE
                    // with the response ADAPTER.
                    call.setCacheMode(ThriftyCacheUsageMode.EMIT_TWICE, PrintAccountBalanceResponse.ADAPTER, true);
                    // Only balance responses with status OK are kept in the cache.
                    call.setKeepInCacheCondition((Function<PrintAccountBalanceResponse, Boolean>) (printAccountBalanceResponse) -> CloudPrintStatusCode.OK == printAccountBalanceResponse.statusCode);
                    // A cached file is used only if it was modified less than 2,592,000,000 ms
                    // ago. A file last modified 31 days ago fails this test.
                    call.setUseCachedObjectCondition((Function<File, Boolean>) (file) -> (System.currentTimeMillis() - file.lastModified()) < DISK_CACHE_MAX_VALIDITY);
                    return call;
                })
        );
        // Like the available-config call, recharge uses a predicate that is false for every
        // response.
        bindCall(
                CloudPrintServiceClient.RechargeAccountCall.class,
                new GenericInMemoryCache<>(MEMORY_CACHE_MAX_SIZE, (req) -> new ObservableThriftCall<>(
                        getContext(),
                        () -> new CloudPrintServiceClient.RechargeAccountCall((PrintAccountTransferRequest) req, getDummyCallback()),
                        getThriftRequestInfo(),
                        (printAccountTransferResponse) -> false,
                        req
                ))
        );
    }

    static {
        // The timeouts are stored per call class in a static setting of ObservableThriftCall, so
        // every PrintWorker instance shares them: 90000 ms for preview and 60000 ms for printing.
        ObservableThriftCall.setReadTimeoutMillisFor(CloudPrintServiceClient.PrintPreviewCall.class, 90000);
        ObservableThriftCall.setReadTimeoutMillisFor(CloudPrintServiceClient.PrintDocumentCall.class, 60000);
    }
}
