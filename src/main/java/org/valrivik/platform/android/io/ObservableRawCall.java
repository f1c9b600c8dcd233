/*
 * Wraps one RawMethodCall in a cold Observable that runs it on the io thread and delivers a
 * wrapped result on the main thread, with cache() replaying that result to later subscribers until
 * invalidateCache swaps in a fresh cached copy. While the call runs, a BehaviorSubject carries its
 * progress, and optional counting bodies turn bytes sent or received into percentages. Each OkHttp
 * call registers a cancel action in a shared CompositeSubscription, which cancelOnUnsubscribe
 * clears. The call and its checks reach the HTTP client through a per-instance RawRequestInfo that
 * is attached as the request tag.
 */
package org.valrivik.platform.android.io;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.ForwardingSink;
import okio.ForwardingSource;
import okio.Okio;

import org.valrivik.platform.android.core.GlobalContext;
import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.utils.ObservableInterfaceGlue;
import org.valrivik.platform.android.utils.TrackingProgressOption;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;
import rx.subscriptions.CompositeSubscription;
import rx.subscriptions.Subscriptions;

import timber.log.Timber;

/**
 * An Observable around a RawMethodCall, the raw HTTP counterpart of ObservableThriftCall: the call
 * runs once on the io thread when first subscribed, and its result is replayed until
 * invalidateCache. Authentication retries happen in the ValriVikHttpClient interceptor. Progress
 * is reported as a percentage, PROGRESS_UNKNOWN while working without a known length, and
 * PROGRESS_NOT_WORKING when idle.
 *
 * @param <T> the result of the raw call
 */
public class ObservableRawCall<T> {
    /**
     * Negative values are markers, never percentages, so the glues can test progress < 0 for an
     * indeterminate state.
     */
    public static final int PROGRESS_NOT_WORKING = -2;
    public static final int PROGRESS_UNKNOWN = -1;

    /**
     * Keyed by the class name of the RawMethodCall; a call type with no entry keeps the shared
     * client's read timeout.
     */
    private static final Map<String, Integer> READ_TIMEOUT_MILLIS_PER_CALL = new HashMap<>();

    private final Observable<ServerResponseWrapper<T, ?>> observableCall;
    /**
     * Always set, because the constructor calls invalidateCache; subscribeToData relies on that.
     */
    private Observable<ServerResponseWrapper<T, ?>> observableCallCache;
    /**
     * Starts at PROGRESS_NOT_WORKING, so a glue that subscribes before any execution shows the
     * idle state at once.
     */
    private final BehaviorSubject<Integer> progressSubject = BehaviorSubject.create(PROGRESS_NOT_WORKING);
    /**
     * Volatile because it is written on the main thread and read on the io thread by execute.
     */
    private volatile TrackingProgressOption trackingProgressOption = null;
    private Function<Response, Boolean> checkAuthError = (aResponse) -> false;

    /**
     * Shared by every execution of this instance; entries are added per call and cleared by
     * cancelOnUnsubscribe.
     */
    private final CompositeSubscription onCancelActions = new CompositeSubscription();
    /**
     * Each executed HTTP call, including silent authentication requests, adds its own cancel
     * action.
     */
    private final Consumer<Call> callPreprocessor = (call) -> onCancelActions.add(Subscriptions.create(call::cancel));

    public ObservableRawCall(Context context, RawRequestInfo requestInfo, RawMethodCall<?, ?> rawMethodCall) {
        // Delegates everything to requestInfo except two members: callPreprocessor, which ties
        // executed calls to this instance's cancel actions, and checkAuthError, which also asks
        // the condition set through setCheckAuthError.
        RawRequestInfo callInfo = new RawRequestInfo() {
            @Override
            public String pluginId() {
                return requestInfo.pluginId();
            }

            @Override
            public String variant() {
                return requestInfo.variant();
            }

            @Override
            public String launchUrl() {
                return requestInfo.launchUrl();
            }

            @Override
            public Consumer<Call> callPreprocessor() {
                return callPreprocessor;
            }

            @Override
            public boolean checkAuthError(Response response) {
                // Either check is enough; the field is read at each response, so a later
                // setCheckAuthError applies to calls still running.
                return requestInfo.checkAuthError(response) || Boolean.TRUE.equals(checkAuthError.apply(response));
            }
        };

        observableCall = Observable.<T>create((subscriber) -> {
            Timber.v("RAW CALL STARTED %s", rawMethodCall.getClass().getSimpleName());
            // Each execution moves progress to unknown first; counting bodies may then report real
            // percentages.
            progressSubject.onNext(PROGRESS_UNKNOWN);
            try {
                subscriber.onNext(execute(context, rawMethodCall, callInfo));
                subscriber.onCompleted();
            } catch (IOException e) {
                // Only IOException is routed here; this includes the one execute throws when no
                // request can be built.
                subscriber.onError(e);
            } finally {
                // In finally so the idle state comes back after both success and failure.
                progressSubject.onNext(PROGRESS_NOT_WORKING);
                Timber.v("RAW CALL FINISHED %s", rawMethodCall.getClass().getSimpleName());
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map((x) -> {
                    final ServerResponseWrapper<T, ?> response = new ServerResponseWrapper<>(x);
                    return response;
                });
        // Builds the first cached Observable; nothing runs until someone subscribes.
        invalidateCache();
    }

    @SuppressWarnings("unchecked")
    private T execute(Context context, RawMethodCall<?, ?> rawMethodCall, RawRequestInfo callInfo) throws IOException {
        Request request = rawMethodCall.buildRequest();
        if (request == null) {
            throw new IOException("No request could be built for " + rawMethodCall.getClass().getSimpleName());
        }
        // Read once so the upload and download choices of one execution agree, even if a glue
        // changes the option meanwhile.
        TrackingProgressOption option = trackingProgressOption;
        // The request carries callInfo as its tag, which gives the client's handling access to
        // plugin id, variant, preprocessor and auth check.
        Request.Builder builder = request.newBuilder().tag(callInfo);
        if (request.body() != null && (option == TrackingProgressOption.TRACKING_UPLOAD || option == TrackingProgressOption.TRACKING_BOTH)) {
            builder.method(request.method(), new ProgressRequestBody(request.body(), progressSubject::onNext));
        }

        OkHttpClient client = ValriVikHttpClient.get((GlobalContext) context.getApplicationContext());
        Integer timeout = READ_TIMEOUT_MILLIS_PER_CALL.get(rawMethodCall.getClass().getName());
        // newBuilder keeps the shared client's connection pool and settings and only overrides the
        // read timeout; for example setReadTimeoutMillisFor(GenericDownloadFileCall.class, 60000)
        // gives downloads a 60-second read timeout.
        if (null != timeout) client = client.newBuilder().readTimeout(timeout, TimeUnit.MILLISECONDS).build();

        Call call = client.newCall(builder.build());
        // Registers a cancel action so cancelOnUnsubscribe can abort the blocking request.
        // It is dropped once the call ends, so a reused call keeps none for finished runs.
        Subscription cancelAction = Subscriptions.create(call::cancel);
        onCancelActions.add(cancelAction);

        // The response is closed when this block ends, so handleResponse must read what it needs
        // from the body before returning.
        try (Response response = call.execute()) {
            Response handled = response;
            if (response.body() != null && (option == TrackingProgressOption.TRACKING_DOWNLOAD || option == TrackingProgressOption.TRACKING_BOTH)) {
                handled = response.newBuilder().body(new ProgressResponseBody(response.body(), progressSubject::onNext)).build();
            }
            // Unchecked cast: the result type T is taken to be the call's Resp.
            return (T) rawMethodCall.handleResponse(handled);
        } finally {
            onCancelActions.remove(cancelAction);
        }
    }

    /** When the condition returns true for a response, the call is retried after a silent authentication */
    public void setCheckAuthError(Function<Response, Boolean> condition) {
        checkAuthError = condition;
    }

    /**
     * Subscribes UI elements to the progress of this call; option says which transfer direction
     * the next execution reports.
     *
     * @return A subscription handle allowing to unsubscribe
     */
    public Subscription subscribeToWorkingProgressChange(ObservableInterfaceGlue<Integer> glue, TrackingProgressOption option) {
        this.trackingProgressOption = option;
        // distinctUntilChanged drops repeated percentages, and onBackpressureLatest keeps only the
        // newest value when the main thread lags behind.
        return progressSubject.asObservable()
                .distinctUntilChanged()
                .onBackpressureLatest()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(glue);
    }

    public void invalidateCache() {
        // cache() makes a new replaying Observable; the next subscriber starts a new execution,
        // while subscribers of the previous one keep its result.
        observableCallCache = observableCall.cache();
    }

    /**
     * Subscribes to the (cached) result of this call, giving the subscriber the means to
     * invalidate the cache.
     */
    public Subscription subscribeToData(ValriVikFragment.RequestObserver<T> subscriber) {
        subscriber.setInvalidateCacheFunction(this::invalidateCache);
        return observableCallCache.subscribe(subscriber);
    }

    public Subscription cancelOnUnsubscribe() {
        CompositeSubscription actions = this.onCancelActions;
        // clear() unsubscribes and removes the registered actions but leaves the composite usable,
        // so later executions can still register new cancel actions.
        return Subscriptions.create(actions::clear);
    }

    public static void setReadTimeoutMillisFor(Class<?> type, int millis) {
        READ_TIMEOUT_MILLIS_PER_CALL.put(type.getName(), millis);
    }

    public static ObservableInterfaceGlue<Integer> getGlueFor(SwipeRefreshLayout swipeRefreshLayout) {
        // Refreshing for every value other than idle, including PROGRESS_UNKNOWN and every
        // percentage.
        return new ObservableInterfaceGlue<>(progress -> swipeRefreshLayout.setRefreshing(progress != PROGRESS_NOT_WORKING));
    }

    public static ObservableInterfaceGlue<Integer> getGlueFor(ProgressBar progressBar) {
        return new ObservableInterfaceGlue<>(progress -> {
            progressBar.setVisibility(progress == PROGRESS_NOT_WORKING ? View.INVISIBLE : View.VISIBLE);
            // Negative means PROGRESS_UNKNOWN here, since PROGRESS_NOT_WORKING already hides the
            // bar.
            progressBar.setIndeterminate(progress < 0);
            if (progress >= 0) {
                progressBar.setMax(100);
                progressBar.setProgress(progress);
            }
        });
    }

    private static int percentage(long done, long total) {
        // For example 512 of 2048 bytes gives 25; a total of 0 or -1 (length not known) gives
        // PROGRESS_UNKNOWN; min caps the value at 100 if more bytes pass than were declared.
        return total > 0 ? (int) Math.min(100, done * 100 / total) : PROGRESS_UNKNOWN;
    }

    /**
     * Reports the share of the body written so far.
     */
    private static class ProgressRequestBody extends RequestBody {
        private final RequestBody delegate;
        private final Consumer<Integer> listener;

        ProgressRequestBody(RequestBody delegate, Consumer<Integer> listener) {
            this.delegate = delegate;
            this.listener = listener;
        }

        @Override
        public @Nullable MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // Read once before writing; an unknown length of -1 makes every report
            // PROGRESS_UNKNOWN.
            final long total = contentLength();
            // Bytes are counted as they pass from the buffer into the real sink, so reports follow
            // what has actually been handed on.
            BufferedSink countingSink = Okio.buffer(new ForwardingSink(sink) {
                private long written = 0;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    listener.accept(percentage(written, total));
                }
            });
            delegate.writeTo(countingSink);
            // Without this flush, bytes left in the buffer would never reach the real sink.
            countingSink.flush();
        }
    }

    /**
     * Reports the share of the body read so far.
     */
    private static class ProgressResponseBody extends ResponseBody {
        private final ResponseBody delegate;
        private final BufferedSource source;

        ProgressResponseBody(ResponseBody delegate, Consumer<Integer> listener) {
            this.delegate = delegate;
            // Taken once at construction; an unknown length makes every report PROGRESS_UNKNOWN.
            final long total = delegate.contentLength();
            this.source = Okio.buffer(new ForwardingSource(delegate.source()) {
                private long read = 0;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long count = super.read(sink, byteCount);
                    // A read at the end of the stream returns -1 and is neither counted nor
                    // reported.
                    if (count > 0) {
                        read += count;
                        listener.accept(percentage(read, total));
                    }
                    return count;
                }
            });
        }

        @Override
        public @Nullable MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() {
            return delegate.contentLength();
        }

        @Override
        public BufferedSource source() {
            // Always the same buffered source, so all readers share one buffer and its count.
            return source;
        }
    }
}
