/*
 * Uploads the one file described in the arguments, shows upload progress, and finishes the hosting
 * activity with the document id from the response. For a file: URI without storage read
 * permission, the permission is requested first and the upload starts only once it is granted; a
 * refusal finishes with RESULT_CANCELED. Observers live in subscriptions, which is cleared on
 * pause and before each run. The call's cancel link lives in cancelSubscriptions, which only the
 * back interceptor clears.
 */
package org.valrivik.plugin.cloudprint.android;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import org.valrivik.platform.android.core.ValriVikActivity;
import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.io.ObservableRawCall;
import org.valrivik.platform.android.utils.CastUtils;
import org.valrivik.platform.android.utils.TrackingProgressOption;
import org.valrivik.plugin.cloudprint.R;
import org.valrivik.plugin.cloudprint.android.io.UploadFileCall;
import org.valrivik.plugin.cloudprint.android.io.UploadFileRequest;
import org.valrivik.plugin.cloudprint.android.io.UploadFileResponse;

import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

public class PrintUploadCallFragment extends ValriVikFragment {

    public static final String ARG_FILE_UPLOAD_KEY = "FILE_UPLOAD";
    public static final String EXTRA_DOCUMENT_ID_KEY = "DOCUMENT_ID";

    // Views
    private ProgressBar progressBar = null;

    // UploadFileRequest
    private UploadFileRequest uploadFileRequest = null;

    // POJO's
    private PrintWorker worker = null;
    /**
     * Observers of the current call; cleared on pause, on back and before each new run.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Holds what cancelOnUnsubscribe returns for each call; onPause leaves it alone, and the back
     * interceptor clears it.
     */
    private CompositeSubscription cancelSubscriptions = new CompositeSubscription();

    private static final String PERMISSION_REQUESTID_KEY = "PERMISSION_REQUESTID";

    @MainThread
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onActivityCreated and onResume read this request's URI, so it must be set here first.
        uploadFileRequest = CastUtils.getSerializable(getArguments(), ARG_FILE_UPLOAD_KEY, UploadFileRequest.class);
        worker = createOrGetWorker(this, PrintWorker.class);

        // Touching outside doesn't close the screen; going back cancels the upload
        safeCallOnParent(ValriVikActivity.class, activity -> {
            activity.setFinishOnTouchOutside(false);
            // Returning true marks back as handled. The result intent's action lets the caller
            // tell a user cancel apart from a permission refusal.
            activity.setBackButtonInterceptor(() -> {
                trackEvent("Cancel", null);
                cancelSubscriptions.clear();
                subscriptions.clear();
                activity.setResult(Activity.RESULT_CANCELED, new Intent("cloudprint.file.upload.canceled"));
                activity.finish();
                return true;
            });
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        safeCallOnParent(ValriVikActivity.class, activity-> {
            activity.setupPermissionHandler(PERMISSION_REQUESTID_KEY, (metadata, permissions, grantResults) -> {

                // An empty grantResults, as when the request is interrupted, counts as a refusal.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // got permission
                    updateDisplay();
                } else {
                    activity.setResult(Activity.RESULT_CANCELED, new Intent("cloudprint.permission.grant.canceled"));
                    activity.finish();
                }
            });
        });
        // The permission is asked only on a fresh start; until it is granted, onResume does not
        // start the upload.
        if (savedInstanceState == null && needToAskUser()) {
            safeCallOnParent(ValriVikActivity.class, i->
                    i.requestPermissions(null, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, PERMISSION_REQUESTID_KEY));
        }
    }

    @MainThread
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflateProgressView(inflater, container);
        TextView tv = v.findViewById(R.id.sdk_2_operation_name);
        progressBar = v.findViewById(R.id.sdk_2_operation_progress);

        tv.setText(R.string.cloudprint_uploading_document);
        v.findViewById(R.id.sdk_2_operation_cancel).setOnClickListener(view -> goBack());
        return v;
    }

    @MainThread
    @Override
    public void onPause() {
        super.onPause();
        subscriptions.clear();
    }

    /**
     * Only file: URIs need the storage permission; content: and other schemes return false and
     * upload at once.
     */
    private boolean needToAskUser() {
        return "file".equals(uploadFileRequest.getUri().getScheme())
                && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

    @MainThread
    @Override
    public void onResume() {
        super.onResume();

        if (!needToAskUser()) {
            updateDisplay();
        }
    }

    private void updateDisplay() {
        subscriptions.clear();
        // A new call is made on every run, including reruns from onErrorRetry and from each
        // resume.
        ObservableRawCall<UploadFileResponse> call = worker.methodCall(UploadFileCall.class, uploadFileRequest);
        RequestObserver<UploadFileResponse> obs = new RequestObserver<UploadFileResponse>() {
            @Override
            public void onErrorRetry() {
                updateDisplay();
            }

            @Override
            public void onEmit(UploadFileResponse uploadFileResponse) {
                Timber.v("resp: " + uploadFileResponse);
                safeCallOnParent(ValriVikActivity.class, activity-> {
                    Intent result = new Intent();
                    result.putExtra(EXTRA_DOCUMENT_ID_KEY, uploadFileResponse.getDocumentId());
                    activity.setResult(Activity.RESULT_OK, result);
                    activity.finish();
                });
            }
        };

        // The progress bar follows upload progress. The cancel link goes into the separate set, so
        // pausing does not clear it.
        subscriptions.add(call.subscribeToWorkingProgressChange(ObservableRawCall.getGlueFor(progressBar), TrackingProgressOption.TRACKING_UPLOAD));
        subscriptions.add(call.subscribeToData(obs));
        cancelSubscriptions.add(call.cancelOnUnsubscribe());
    }


    @Override
    protected String provideScreenName() {
        return "/cloudprint/status";
    }
}
