/*
 * Runs one server call through a worker while showing a progress view, then finishes its activity
 * with the outcome. The arguments name the worker class, the call class, a Parcelable request, the
 * message and the cancel flag. The call is subscribed in onResume and its progress and data
 * subscriptions are dropped in onPause. Cancel subscriptions are cleared only by the back
 * interceptor. A response, a LegitimateError and any other error all return RESULT_OK with the
 * payload under one of two extras; only cancelling returns RESULT_CANCELED.
 */
package org.valrivik.platform.android.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.microsoft.thrifty.service.MethodCall;

import org.valrivik.platform.android.R;
import org.valrivik.platform.android.errors.LegitimateError;
import org.valrivik.platform.android.io.ObservableThriftCall;
import org.valrivik.platform.android.utils.CastUtils;

import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

/**
 * This Fragment shows a dialog while it calls something on the server
 *
 */
public class GenericCallFragment extends ValriVikFragment {

    /* IN */
    public static final String ARG_WORKER_CLASS_KEY = "WORKER_CLASS";
    /**
     * Worker and call are passed as fully qualified class names and resolved with Class.forName.
     */
    public static final String ARG_CALL_CLASS_KEY = "CALL_CLASS";
    public static final String ARG_REQUEST_OBJECT_KEY = "REQUEST_OBJECT";
    public static final String ARG_DISPLAYED_MESSAGE_KEY = "DISPLAYED_MESSAGE";
    /**
     * When true, the cancel button is hidden and back leaves the call running.
     */
    public static final String ARG_PREVENT_CANCEL_KEY = "PREVENT_CANCEL";

    /* OUT */
    public static final String EXTRA_RESPONSE_OBJECT_KEY = "RESPONSE_OBJECT";
    /**
     * Holds the error object; the response itself goes under EXTRA_RESPONSE_OBJECT_KEY.
     */
    public static final String EXTRA_RESPONSE_EXCEPTION_KEY = "RESPONSE_EXCEPTION";

    private ValriVikWorker worker = null;
    private ProgressBar progressBar = null;
    /**
     * Holds the progress and data subscriptions. These are cleared on pause and before each
     * resubscribe.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Holds cancelOnUnsubscribe subscriptions. Unlike subscriptions, these are not cleared in
     * onPause, only by the back interceptor.
     */
    private CompositeSubscription cancelSubscriptions = new CompositeSubscription();

    private String callClass;
    private Object request;
    private String pleaseWaitText;
    private boolean preventCancel;

    public GenericCallFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();

        String workerClass = args.getString(ARG_WORKER_CLASS_KEY);
        callClass = args.getString(ARG_CALL_CLASS_KEY);
        request = CastUtils.getParcelable(args, ARG_REQUEST_OBJECT_KEY, Parcelable.class);
        // Falls back to the "one moment" resource when no message argument is given.
        pleaseWaitText = args.getString(ARG_DISPLAYED_MESSAGE_KEY, getString(R.string.sdk_one_moment_please));
        preventCancel = args.getBoolean(ARG_PREVENT_CANCEL_KEY, false);
        
        try {
            // The name must resolve to a ValriVikWorker subclass. An unknown name becomes
            // IllegalArgumentException, and a wrong type throws ClassCastException from
            // asSubclass.
            worker = createOrGetWorker(this, Class.forName(workerClass).asSubclass(ValriVikWorker.class));
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("Could not find worker class");
        }

        safeCallOnParent(ValriVikActivity.class, a -> {
            // A touch outside the window does not finish the activity mid-call.
            a.setFinishOnTouchOutside(false);
            a.setBackButtonInterceptor(() -> {
                if (preventCancel) return true;

                // Clears the cancel subscriptions, then the data ones, and finishes with
                // RESULT_CANCELED.
                cancelSubscriptions.clear();
                subscriptions.clear();
                sendResultAndFinish(Activity.RESULT_CANCELED, new Intent());
                return true;
            });
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflateProgressView(inflater, container);

        TextView title = v.findViewById(R.id.sdk_2_operation_name);
        View cancel = v.findViewById(R.id.sdk_2_operation_cancel);
        progressBar = v.findViewById(R.id.sdk_2_operation_progress);
        title.setText(pleaseWaitText);
        cancel.setVisibility(preventCancel ? View.INVISIBLE : View.VISIBLE);

        // Routes through onBackPressed so the cancel button shares the interceptor's logic,
        // including preventCancel.
        cancel.setOnClickListener(view -> safeCallOnParent(ValriVikActivity.class, ValriVikActivity::onBackPressed));
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        subscriptions.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On each resume the call is requested again from worker.methodCall and resubscribed.
        updateDisplay();
    }

    private void updateDisplay() {
        try {
            // Drops any earlier subscriptions so one call never has two observers.
            subscriptions.clear();
            // The worker's result is cast without a check and must be an ObservableThriftCall.
            ObservableThriftCall call = (ObservableThriftCall) worker.methodCall((Class<? extends MethodCall>) Class.forName(callClass), request);
            RequestObserver requestObserver = new RequestObserver() {
                @Override
                public void onLegitimateError(LegitimateError e) {
                    // Errors are delivered as results with RESULT_OK, so the caller must check
                    // both extras.
                    sendResultAndFinish(Activity.RESULT_OK, new Intent().putExtra(EXTRA_RESPONSE_EXCEPTION_KEY, e));
                }

                @Override
                public void onGenericError(Throwable e) {
                    Timber.w(e, "Generic call failed "+worker.getClass().getSimpleName()+" "+callClass);
                    sendResultAndFinish(Activity.RESULT_OK, new Intent().putExtra(EXTRA_RESPONSE_EXCEPTION_KEY, e));
                }

                @Override
                public void onEmit(Object response) {
                    Timber.v("resp: %s", response);
                    // The response must be Parcelable, or this cast throws.
                    sendResultAndFinish(Activity.RESULT_OK, new Intent().putExtra(EXTRA_RESPONSE_OBJECT_KEY, (Parcelable) response));
                }

                @Override
                public void onCacheRefreshError() {
                    // These calls must not go through a cache, so both cache callbacks fail
                    // loudly.
                    throw new RuntimeException("Generic Call must not use cache");
                }

                @Override
                public void onFromCacheBecauseError() {
                    throw new RuntimeException("Generic Call must not use cache");
                }
            };
            // Drives the progress bar from the call's working state.
            subscriptions.add(call.subscribeToWorkingStateChange(ObservableThriftCall.getGlueFor(progressBar)));
            subscriptions.add(call.subscribeToData(requestObserver));
            // Kept apart from subscriptions, so pausing does not clear it.
            cancelSubscriptions.add(call.cancelOnUnsubscribe());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("Could not find call class");
        }
    }

    /**
     * Sets only the message and the cancel flag, and skips null arguments so their defaults apply.
     * The worker class, call class and request must be added by the caller.
     */
    public static Bundle buildArgs(String displayedMessage, Boolean preventCancel) {
        Bundle b = new Bundle();
        if (displayedMessage != null) b.putString(ARG_DISPLAYED_MESSAGE_KEY, displayedMessage);
        if (preventCancel != null) b.putBoolean(ARG_PREVENT_CANCEL_KEY, preventCancel);
        return b;
    }
}
