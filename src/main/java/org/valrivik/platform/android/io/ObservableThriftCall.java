/*
 * Runs a blocking Thrift-over-HTTP request inside an RxJava Observable, on the IO scheduler, and
 * delivers each result on the main thread wrapped with the flags the server sent in its headers.
 * The constructor builds a cold observable. invalidateCache turns it into a shared replay, so
 * every subscriber sees one execution until the cache is invalidated again or replaced by
 * setCache. Disk caching through ThriftyCacher only happens once setCacheMode has created a
 * serializer. A behavior subject reports busy and idle to UI glue objects. onCancelActions
 * collects the cancel hooks of in-flight HTTP calls, which cancelOnUnsubscribe can clear.
 */
package org.valrivik.platform.android.io;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.protocol.BinaryProtocol;
import com.microsoft.thrifty.service.MethodCall;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.valrivik.platform.android.cache.CacheRefreshError;
import org.valrivik.platform.android.cache.FromCacheBecauseError;
import org.valrivik.platform.android.cache.ThriftyCacheUsageMode;
import org.valrivik.platform.android.cache.ThriftyCacher;
import org.valrivik.platform.android.core.GlobalContext;
import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.errors.AuthenticationError;
import org.valrivik.platform.android.utils.ObservableInterfaceGlue;
import org.valrivik.platform.android.utils.lambdas.ThrowableSupplier;
import org.valrivik.platform.android.utils.lambdas.ThrowingBiFunction;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;
import rx.subscriptions.CompositeSubscription;
import rx.subscriptions.Subscriptions;

import timber.log.Timber;

/**
 * An Observable that encapsulates a Thrift call to a service. Handles caching and authentication.
 *
 * @param <T> the data type returned by the server
 */
public class ObservableThriftCall<T> {
    /**
     * Keyed by the MethodCall class name; executeThriftCall looks it up to build a client with a
     * different read timeout for that call type.
     */
    private static final Map<String, Integer> READ_TIMEOUT_MILLIS_PER_CALL = new HashMap<>();
    /**
     * Keyed by "pluginId__variant__methodName". When a key matches, the interceptor's result
     * replaces the HTTP request entirely.
     */
    private static final Map<String, ThrowingBiFunction<GlobalContext, MethodCall, Object, IOException>> CALL_INTERCEPTORS = new HashMap<>();
    /**
     * What subscribers actually receive: either a replaying cache() of observableCall or a fixed
     * value from setCache.
     */
    private Observable<ServerResponseWrapper<T, ?>> observableCallCache;
    /**
     * Cold: every subscription runs the whole request again, including auth retries and cache
     * access.
     */
    private Observable<ServerResponseWrapper<T, ?>> observableCall;
    /**
     * Starts false. Each run emits true once the method call is built and false in its finally
     * block.
     */
    private BehaviorSubject<Boolean> workingStateSubject = BehaviorSubject.create(false);

    /**
     * Stays null until setCacheMode is called; while null, the run never reads or writes the
     * cache.
     */
    private ThriftySerializer<T> serializer = null;
    /**
     * Read when a run starts. When true and a refresh token exists, the token's hash is passed to
     * every cache read and write.
     */
    private boolean authenticatedData = false;
    /**
     * Has no effect until a serializer exists.
     */
    private ThriftyCacheUsageMode cacheMode = ThriftyCacheUsageMode.USE_CACHE_ON_ERROR;
    /**
     * The default keeps nothing, so no result is written to the cache until a condition is set.
     */
    private Function<T, Boolean> keepInCacheCondition = (aCall) -> false;
    /**
     * The default accepts every cached file.
     */
    private Function<File, Boolean> useCachedObjectCondition = (aCall) -> true;
    /**
     * The default never triggers silent authentication based on the response content.
     */
    private Function<T, Boolean> checkAuthError = (aResponse) -> false;

    /**
     * Holds one CompositeSubscription per running execution, added at the start of the run and
     * removed in its finally block.
     */
    private final CompositeSubscription onCancelActions = new CompositeSubscription();

    /**
     * Creates an observable thrift call
     *
     * @param context         A context
     * @param methodCall      A lambda that creates the Thrift MethodCall
     * @param callInfo        Information about the call
     * @param retryTest       A test that determines if the call has failed despite there being no
     *                        connection error (e.g. HTTP 200 with error code inside).  Generally
     *                        should return true if there as non-null error field in the result
     * @param cacheIdentifier An object passed to the cache so as to distinguish two
     *                        different calls to the same method
     */
    public ObservableThriftCall(Context context, ThrowableSupplier<MethodCall<T>, IOException> methodCall, ThriftRequestInfo callInfo, Function<T, Boolean> retryTest, Object cacheIdentifier) {
        observableCall = Observable.<T>create((subscriber) -> {
            String refreshToken = ((GlobalContext) context.getApplicationContext()).getRefreshToken(callInfo.variant());
            // Null unless authenticatedData is set and a refresh token is present.
            Integer refreshTokenHashCode = authenticatedData && refreshToken != null ? refreshToken.hashCode() : null;
            // Non-null only in EMIT_TWICE mode after a cache hit. It later suppresses a duplicate
            // emission and marks errors as CacheRefreshError.
            T resultForEmitTwice = null;
            // Stays null if the factory throws, which the IOException handler checks before trying
            // the cache.
            MethodCall<T> call = null;
            // Each executed HTTP call, including silent authentication requests, adds its own
            // cancel action; the run's actions are dropped once it finishes.
            CompositeSubscription callCancelActions = new CompositeSubscription();
            onCancelActions.add(callCancelActions);
            // Given to every HTTP call this run makes, so clearing onCancelActions cancels a
            // blocking request that is still in flight.
            Consumer<Call> callPreprocessor = (httpCall) -> callCancelActions.add(Subscriptions.create(httpCall::cancel));

            try {
                call = methodCall.get();
                Timber.v("CALL STARTED %s", getClass().getSimpleName());
                workingStateSubject.onNext(true);

                // In EMIT_TWICE mode a cached value is emitted before the network is contacted,
                // then the fresh result may follow.
                if (null != serializer && ThriftyCacheUsageMode.EMIT_TWICE == cacheMode) {
                    resultForEmitTwice = ThriftyCacher.readCache(context, serializer, call, callInfo, refreshTokenHashCode, cacheIdentifier, useCachedObjectCondition);
                    if (null != resultForEmitTwice) {
                        subscriber.onNext(resultForEmitTwice);
                    }
                }


                GlobalContext ctx = (GlobalContext) context.getApplicationContext();
                // The loop body runs at most 10 times. If every attempt reports an auth error,
                // tries reaches 0 with the flag still true, and an AuthenticationError is thrown.
                int tries = 10;
                boolean authenticatedDataAuthenticationNeeded = false;
                T thriftResult = null;
                do {
                    tries--;

                    // The first attempt never authenticates; silent authentication only runs
                    // before a retry.
                    if (authenticatedDataAuthenticationNeeded) {
                        ctx.performSilentAuth(callInfo.variant(), callPreprocessor, callInfo.serverHeaderCapturer());
                    }

                    try {
                        thriftResult = executeThriftCall(ctx, call, callInfo, callPreprocessor);
                        // A response the checkAuthError condition flags and a thrown
                        // AuthenticationError both lead to a retry.
                        authenticatedDataAuthenticationNeeded = checkAuthError.apply(thriftResult);
                    } catch (AuthenticationError e) {
                        authenticatedDataAuthenticationNeeded = true;
                    }

                } while (authenticatedDataAuthenticationNeeded && tries > 0);

                if (authenticatedDataAuthenticationNeeded) {
                    throw new AuthenticationError();
                }


                // The cache is written before retryTest runs, so a result that retryTest rejects
                // is still cached if keepInCacheCondition accepts it.
                if (null != serializer && keepInCacheCondition.apply(thriftResult)) {
                    ThriftyCacher.writeCache(context, serializer, call, callInfo, refreshTokenHashCode, cacheIdentifier, thriftResult);
                }


                // Turning the rejection into an IOException sends it through the same
                // cache-fallback path as a network failure.
                if (retryTest.apply(thriftResult)) {
                    throw new IOException("checkError returned true");
                }


                // We do not retransmit if everything is still EXACTLY the same, more or less.
                if (null == resultForEmitTwice || !resultForEmitTwice.equals(thriftResult) || callInfo.serverHeaderCapturer().hasActionHeaders()) {
                    // Even when the data equals what was already emitted from the cache, the
                    // result is sent again if the headers carry actions.
                    subscriber.onNext(thriftResult);
                }

                subscriber.onCompleted();
            } catch (AuthenticationError e) {
                // Authentication failures skip the cache fallback entirely.
                subscriber.onError(e);
            } catch (IOException e) {
                // Only in USE_CACHE_ON_ERROR mode. The cached value reaches the subscriber inside
                // a FromCacheBecauseError through onError, not through onNext.
                if (null != serializer && ThriftyCacheUsageMode.USE_CACHE_ON_ERROR == cacheMode) {
                    if (null == call) {
                        Timber.e(e, "WTF method call factory crashed and we are supposed to use the cache?");
                    } else {
                        T cachedResult = ThriftyCacher.readCache(context, serializer, call, callInfo, refreshTokenHashCode, cacheIdentifier, useCachedObjectCondition);
                        if (cachedResult != null) {
                            e = new FromCacheBecauseError(e, cachedResult);
                        }
                    }
                }

                if (resultForEmitTwice != null) { // We had something before
                    // This and the FromCacheBecauseError wrap never both apply, because
                    // resultForEmitTwice is only set in EMIT_TWICE mode.
                    e = new CacheRefreshError(e, resultForEmitTwice);
                }
                subscriber.onError(e);
            } finally {
                // Runs on success and on every caught or uncaught exception, so the working state
                // always returns to false.
                workingStateSubject.onNext(false);
                onCancelActions.remove(callCancelActions);
                Timber.v("CALL FINISHED %s", getClass().getSimpleName());
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map((x) -> {
                    // Runs on the main thread and copies whatever values callInfo's header
                    // capturer holds at that moment.
                    final ServerResponseWrapper<T, ?> response = new ServerResponseWrapper<>(x);
                    response.setOverrideBrightness(callInfo.serverHeaderCapturer().getOverrideBrightness());
                    response.setKeepScreenOn(callInfo.serverHeaderCapturer().isKeepScreenOn());
                    response.setPreventScreenshot(callInfo.serverHeaderCapturer().isScreenshotPrevented());
                    response.setGenericBanner(callInfo.serverHeaderCapturer().getGenericBanner());
                    response.setShareUrl(callInfo.serverHeaderCapturer().getShareUrl());
                    response.setRichContextMenu(callInfo.serverHeaderCapturer().getRichContextMenu());
                    return response;
                });
        // Seeds observableCallCache so subscribeToData works immediately after construction.
        invalidateCache();
    }

    /** Enables caching of the results with the given mode and adapter */
    public void setCacheMode(ThriftyCacheUsageMode cacheMode, Adapter<T, ? extends StructBuilder<T>> adapter, boolean authenticatedData) {
        // These settings take effect on the next execution; a run already in progress has already
        // read authenticatedData.
        this.cacheMode = cacheMode;
        this.authenticatedData = authenticatedData;
        serializer = new ThriftySerializer<>(adapter);
    }

    /** If not set, no T is kept */
    public void setKeepInCacheCondition(Function<T, Boolean> condition) {
        keepInCacheCondition = condition;
    }

    public void setUseCachedObjectCondition(Function<File, Boolean> condition) {
        useCachedObjectCondition = condition;
    }

    /** When the condition returns true, the call is retried after a silent authentication */
    public void setCheckAuthError(Function<T, Boolean> condition) {
        checkAuthError = condition;
    }

    /**
     * Blocking, and must run off the main thread. It either returns an interceptor's result or
     * POSTs the serialized call to the client's fixed URL, with callInfo attached as the request
     * tag.
     */
    public static <T> T executeThriftCall(GlobalContext ctx, MethodCall<T> methodCall, ThriftRequestInfo callInfo, Consumer<Call> callPreprocessor) throws IOException {
        // For example, pluginId "p", variant "a" and method "getX" give "p__a__getX", which is the
        // key setupInterceptor must use.
        String callIdentifier = callInfo.pluginId() + "__" + callInfo.variant() + "__" + ThriftRequestBody.getMethodName(methodCall);
        ThrowingBiFunction<GlobalContext, MethodCall, Object, IOException> interceptor = CALL_INTERCEPTORS.get(callIdentifier);
        //noinspection unchecked
        if (null != interceptor) return (T) interceptor.apply(ctx, methodCall);

        Request thriftRequest = new Request.Builder()
                .url(ValriVikHttpClient.DUMMY_URL)
                .tag(callInfo)
                .post(new ThriftRequestBody<>(methodCall, 0))
                .build();

        OkHttpClient client = ValriVikHttpClient.get(ctx);
        Integer timeout = READ_TIMEOUT_MILLIS_PER_CALL.get(methodCall.getClass().getName());
        // newBuilder derives a client that shares the base client's resources but has this call
        // type's read timeout.
        if (null != timeout) client = client.newBuilder().readTimeout(timeout, TimeUnit.MILLISECONDS).build();

        Call call = client.newCall(thriftRequest);
        // The preprocessor sees the Call before execute, so it can register cancellation while the
        // request blocks.
        if (null != callPreprocessor) callPreprocessor.accept(call);

        Response thriftResponse = call.execute(); // blocking http call
        // A non-2xx status closes the response and becomes an IOException, so callers treat it
        // like a network failure.
        if (!thriftResponse.isSuccessful()) {
            thriftResponse.close();
            throw new IOException("Response status code was not OK; it is probably not Thrift");
        }

        BinaryProtocol protocol = BinaryProtocolUtils.createStrict(new ReceivingTransport(thriftResponse.body().byteStream()));

        try {
            // noinspection SuspiciousMethodCalls
            //noinspection unchecked
            final T result = (T) ThriftRequestBody.invokeReceive(methodCall, protocol, protocol.readMessageBegin());
            protocol.readMessageEnd();
            thriftResponse.body().close();
            return result;
        } catch (Exception e) {
            thriftResponse.close();
            throw new IOException(e);
        }
    }

    /**
     * Sets the response that subscribers will receive until the cache is invalidated.
     *
     * @param response A non-null response
     */
    public void setCache(ServerResponseWrapper<T, ?> response) {
        // Until invalidateCache runs, every subscriber gets this response and no request is made.
        this.observableCallCache = Observable.just(response);
    }

    /**
     * Subscribes UI elements to receive the current status of this call.
     *
     * @return A subscription handle allowing to unsubscribe
     */
    public Subscription subscribeToWorkingStateChange(ObservableInterfaceGlue<Boolean> glue) {
        // The subject replays its latest value, so a new UI element immediately shows the current
        // state.
        return workingStateSubject.asObservable()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(glue);
    }

    public void invalidateCache() {
        // Later subscribers trigger a fresh execution; existing subscriptions keep their old
        // replay.
        observableCallCache = observableCall.cache();
    }

    /**
     * Subscribes to the (cached) result of this call, giving the subscriber the means to
     * invalidate the cache.
     *
     * @param subscriber A nonnull subscriber
     * @return A subscription handle allowing to unsubscribe
     */
    public Subscription subscribeToData(ValriVikFragment.RequestObserver<T> subscriber) {
        // The observer gets the invalidation hook instead of the cache being invalidated
        // automatically on error.
        subscriber.setInvalidateCacheFunction(this::invalidateCache);
        //noinspection unchecked
        return observableCallCache.subscribe(subscriber);
    }

    public Subscription subscribeToData(Observer<T> subscriber) {
        // Invalidating on error means the next subscriber starts a new request instead of
        // replaying the failure.
        return observableCallCache.doOnError((ex) -> invalidateCache())
                .subscribe(new Observer<ServerResponseWrapper<T, ?>>() {

                    @Override
                    public void onCompleted() {
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        subscriber.onError(e);
                    }

                    @Override
                    public void onNext(ServerResponseWrapper<T, ?> t) {
                        // Only the payload is forwarded; the header-derived flags are dropped.
                        subscriber.onNext(t.getWrappedResponse());
                    }
                });
    }

    public Subscription cancelOnUnsubscribe() {
        CompositeSubscription actions = this.onCancelActions;
        Objects.requireNonNull(actions);
        // clear() unsubscribes every registered cancel action but leaves the composite usable for
        // later runs.
        return Subscriptions.create(() -> actions.clear());
    }

    public static <U extends MethodCall, V> void setupInterceptor(String pluginVariantAndMethod, ThrowingBiFunction<GlobalContext, U, V, IOException> interceptor) {
        //noinspection unchecked
        CALL_INTERCEPTORS.put(pluginVariantAndMethod, (ThrowingBiFunction) interceptor);
    }

    public static void setReadTimeoutMillisFor(Class<? extends MethodCall> type, int millis) {
        // Matched against methodCall.getClass().getName(), so registering a superclass does not
        // cover its subclasses.
        READ_TIMEOUT_MILLIS_PER_CALL.put(type.getName(), millis);
    }

    public static ObservableInterfaceGlue<Boolean> getGlueFor(SwipeRefreshLayout swipeRefreshLayout) {
        Objects.requireNonNull(swipeRefreshLayout);
        // Each working-state value switches the refresh spinner on or off.
        return new ObservableInterfaceGlue<>((refreshing -> swipeRefreshLayout.setRefreshing(refreshing)));
    }

    public static ObservableInterfaceGlue<Boolean> getGlueFor(ProgressBar progressBar) {
        return getGlueFor(progressBar, false);
    }

    public static ObservableInterfaceGlue<Boolean> getGlueFor(ProgressBar progressBar, boolean gone) {
        return new ObservableInterfaceGlue<>(working -> {
            // While idle, the bar is GONE when gone is true and INVISIBLE otherwise.
            progressBar.setVisibility(working ? View.VISIBLE : gone ? View.GONE : View.INVISIBLE);
            progressBar.setIndeterminate(true);
        });
    }
}
