/*
 * Shows a progress view while one file is uploaded for a message, then hands the new attachment
 * back to the hosting activity as its result. onCreate builds the upload request from the message
 * id and file URI arguments, reads the file's name and size once, and installs a back-button
 * interceptor that cancels and finishes with RESULT_CANCELED. Each onResume subscribes to the
 * upload call through the worker, binding its progress to the bar. onPause drops only the display
 * subscriptions, so leaving the screen does not cancel the upload. On success the attachment id,
 * file name and size go into the result intent.
 */
package org.valrivik.plugin.communication.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.javatuples.Triplet;
import org.valrivik.platform.android.core.ValriVikActivity;
import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.io.ObservableRawCall;
import org.valrivik.platform.android.utils.CastUtils;
import org.valrivik.platform.android.utils.FileUtils;
import org.valrivik.platform.android.utils.StringUtils;
import org.valrivik.platform.android.utils.TrackingProgressOption;
import org.valrivik.plugin.communication.R;
import org.valrivik.plugin.communication.android.io.UploadFileCall;
import org.valrivik.plugin.communication.android.io.UploadFileRequest;
import org.valrivik.plugin.communication.android.io.UploadFileResponse;
import org.valrivik.plugin.communication.thrift.CommAttachment;

import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

public class CommunicationFileUploadFragment extends ValriVikFragment {

    public static final String ATTACHMENT_EXTRA_KEY = "ATTACHMENT_EXTRA";
    public static final String MESSAGE_ID_KEY = "MESSAGE_ID_KEY";
    public static final String FILE_URI_KEY = "FILE_URI_KEY";

    private UploadFileRequest request;
    private CommunicationMainWorker worker = null;
    private ProgressBar progressBar = null;
    /**
     * Only value0 (shown and sent as the file name) and value1 (the size, which may be null) are
     * read here.
     */
    private Triplet<String, Long, String> fileAttributes;

    private CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Held apart from subscriptions because onPause and updateDisplay clear only the display set.
     * This set is cleared only by the back interceptor, so an upload survives pause and resume.
     * Each updateDisplay adds one more entry, so they pile up across resumes until cancel.
     */
    private CompositeSubscription cancelSubscriptions = new CompositeSubscription();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        request = new UploadFileRequest(args.getString(MESSAGE_ID_KEY), CastUtils.getParcelable(args, FILE_URI_KEY, Uri.class));
        // Read once here because onCreateView and the success handler both depend on it, and
        // onCreate runs before either.
        fileAttributes = FileUtils.getFileAttributes(getContext(), request.getUri());

        worker = ValriVikFragment.createOrGetWorker(this, CommunicationMainWorker.class);
        safeCallOnParent(ValriVikActivity.class, activity -> {
            //make dialog non cancellable -- via outside touch
            activity.setFinishOnTouchOutside(false);
            activity.setBackButtonInterceptor(() -> {
                // The cancel hook is released before the display subscriptions, so the service is
                // told to stop before the observers go away.
                cancelSubscriptions.clear();
                subscriptions.clear();
                //send back result flag
                sendResultAndFinish(Activity.RESULT_CANCELED, new Intent("communication.file.upload.canceled"));
                return true;
            });
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflateProgressView(inflater, container);

        TextView fileName = (TextView) root.findViewById(R.id.sdk_2_operation_name);
        progressBar = (ProgressBar) root.findViewById(R.id.sdk_2_operation_progress);
        fileName.setText(fileAttributes.getValue0());

        ((View) root.findViewById(R.id.sdk_2_operation_cancel)).setOnClickListener(v -> {
            trackEvent("Cancel", null);
            // Cancel goes through onBackPressed, so the button and the system back key share the
            // interceptor's cancel-and-finish path.
            safeCallOnParent(ValriVikActivity.class, activity -> activity.onBackPressed());
        });

        return root;
    }

    @Override
    protected String provideScreenName() {
        return "/communication/upload";
    }

    @Override
    public void onPause() {
        super.onPause();
        subscriptions.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateDisplay();
    }

    private void updateDisplay() {
        // Clearing first keeps a retry or a second resume from leaving two observers bound to the
        // same call.
        subscriptions.clear();

        ObservableRawCall<UploadFileResponse> observableCall = (ObservableRawCall<UploadFileResponse>) worker.methodCall(UploadFileCall.class, request);

        final RequestObserver<UploadFileResponse> uploadObserver =  new RequestObserver<UploadFileResponse>() {
            @Override
            public void onErrorRetry() {
                // A retry rebuilds the whole subscription set by re-entering updateDisplay.
                updateDisplay();
            }

            @Override
            public void onEmit(UploadFileResponse o) {
                Timber.v("resp: " + o);
                safeCallOnParent(ValriVikActivity.class, activity -> {
                    Intent result = new Intent();
                    result.putExtra(ATTACHMENT_EXTRA_KEY, new CommAttachment.Builder()
                            .id(o.getAttachmentId())
                            .name(StringUtils.treatNullAsEmpty(fileAttributes.getValue0()))
                            .size(fileAttributes.getValue1() != null ? fileAttributes.getValue1() : 0)
                            .build()
                    );
                    sendResultAndFinish(Activity.RESULT_OK, result);
                });
            }
        };

        // The glue drives progressBar from the call's progress, tracked as an upload.
        subscriptions.add(
                observableCall.subscribeToWorkingProgressChange(
                        ObservableRawCall.getGlueFor(progressBar),
                        TrackingProgressOption.TRACKING_UPLOAD
                )
        );
        subscriptions.add(observableCall.subscribeToData(uploadObserver));

        //notify service to cancel on unsubscribe
        cancelSubscriptions.add(observableCall.cancelOnUnsubscribe());
    }
}
