/*
 * Downloads one file while showing a progress view, then finishes the host activity with the
 * result. onCreate reads the file and course id from the arguments and installs a back-button
 * interceptor. onResume starts the download through the worker. On success the activity returns
 * RESULT_OK with the local path, name and tracking id. Back or the cancel button clears both
 * subscription sets and returns RESULT_CANCELED. A pause clears only the observer set; the cancel
 * hook is cleared only by the interceptor.
 */
package org.valrivik.plugin.moodle.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.valrivik.platform.android.core.ValriVikActivity;
import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.io.ObservableRawCall;
import org.valrivik.platform.android.utils.CastUtils;
import org.valrivik.platform.android.utils.TrackingProgressOption;
import org.valrivik.plugin.moodle.R;
import org.valrivik.plugin.moodle.android.utils.DownloadFileCall;
import org.valrivik.plugin.moodle.thrift.MoodleFile2;
import org.valrivik.plugin.moodle.thrift.MoodleStatusCode2;

import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

/**
 * MoodleFileDownloadFragment - Fragment that downloads a resource.
 */
public class MoodleFileDownloadFragment extends ValriVikFragment {

    /*
     * Arguments
     */

    // the file to download.
    public static final String ARG_FILE_KEY = "FILE";

    /*
     *  Extras
     */
    public static final String EXTRA_FILE_PATH_KEY = "FILE_PATH";
    /**
     * Result extras read by the activity that started this download, together with
     * EXTRA_FILE_PATH_KEY.
     */
    public static final String EXTRA_FILE_NAME_KEY = "FILE_NAME";
    public static final String EXTRA_FILE_TRACKING_ID_KEY = "FILE_TRACKING_ID";

    /*
     * Members
     */

    private MoodleFile2 moodleFile;
    /**
     * Used as the request's icon field and again to build the local path of the downloaded file.
     */
    private String courseId;
    private MoodleMainWorker worker = null;

    private ProgressBar progressBar = null;

    private CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Holds only the cancelOnUnsubscribe hooks; clearing it is what cancels the download.
     */
    private CompositeSubscription cancelSubscriptions = new CompositeSubscription();

    /*
     * Lifecycle.
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        moodleFile = CastUtils.getParcelable(args, ARG_FILE_KEY, MoodleFile2.class);
        // This argument is read with a literal key, not a constant of this class.
        courseId = args.getString("ARG_COURSE_ID_KEY");

        worker = createOrGetWorker(this, MoodleMainWorker.class);

        safeCallOnParent(ValriVikActivity.class, activity -> {
            // Touching outside would close the activity without running the interceptor below,
            // leaving the download running.
            activity.setFinishOnTouchOutside(false);
            // Returning true consumes the back press after the download is cancelled and the
            // result is set.
            activity.setBackButtonInterceptor(() -> {
                cancelSubscriptions.clear();
                subscriptions.clear();
                // The cancel result carries only an action string and no extras.
                activity.setResult(Activity.RESULT_CANCELED, new Intent("moodle.file.download.canceled"));
                activity.finish();
                return true;
            });
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflateProgressView(inflater, container);
        TextView name = rootView.findViewById(R.id.sdk_2_operation_name);
        progressBar = rootView.findViewById(R.id.sdk_2_operation_progress);
        name.setText(getString(R.string.moodle_downloading_file, moodleFile.name));

        rootView.findViewById(R.id.sdk_2_operation_cancel).setOnClickListener(v ->
                safeCallOnParent(ValriVikActivity.class, ValriVikActivity::onBackPressed));
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateDisplay();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the observers are dropped here; the download's cancel hook stays in
        // cancelSubscriptions.
        subscriptions.clear();
    }

    /*
     * Update
     */

    private void updateDisplay() {
        subscriptions.clear();

        // We send the file along with the icon (which is the course ID).
        MoodleFile2 req = new MoodleFile2.Builder().icon(this.courseId)
                .url(moodleFile.url)
                .name(moodleFile.name)
                .extension(moodleFile.extension).build();
        // The same worker gives the courses screen its call objects; here it runs the download
        // call with the copied file fields.
        ObservableRawCall c = worker.methodCall(DownloadFileCall.class, req);

        RequestObserver<MoodleStatusCode2> observer = new RequestObserver<MoodleStatusCode2>() {

            @Override
            public void onErrorRetry() {
                updateDisplay();
            }

            @Override
            public void onEmit(MoodleStatusCode2 resp) {
                Timber.v("resp: " + resp);

                safeCallOnParent(ValriVikActivity.class, activity -> {
                    Intent i = new Intent();
                    // The path is computed from the same file and course id that went into the
                    // request.
                    i.putExtra(EXTRA_FILE_PATH_KEY, MoodleMainWorker.getLocalPath(activity, moodleFile, courseId, false));
                    i.putExtra(EXTRA_FILE_NAME_KEY, moodleFile.name);
                    i.putExtra(EXTRA_FILE_TRACKING_ID_KEY, moodleFile.trackingId);
                    activity.setResult(Activity.RESULT_OK, i);
                    activity.finish();
                });

            }
        };

        // The progress bar follows download progress rather than only a busy state.
        subscriptions.add(c.subscribeToWorkingProgressChange(ObservableRawCall.getGlueFor(progressBar), TrackingProgressOption.TRACKING_DOWNLOAD));
        subscriptions.add(c.subscribeToData(observer));

        // Cancel download if we unsubscribe on purpose.
        cancelSubscriptions.add(c.cancelOnUnsubscribe());
    }

    @Override
    protected String provideScreenName() {
        return "/moodle/sections/fileDownload";
    }
}
