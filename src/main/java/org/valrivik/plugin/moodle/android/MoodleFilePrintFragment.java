/*
 * Asks the server to print one file while showing a progress view, then finishes the host activity
 * with the result. onCreate reads the file from the arguments and installs a back-button
 * interceptor. onResume sends the print request with only the file URL. On success the activity
 * returns RESULT_OK with the print job id and a display name. Back or cancel clears both
 * subscription sets and returns RESULT_CANCELED. A pause drops only the observers, not the cancel
 * hook.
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
import org.valrivik.platform.android.io.ObservableThriftCall;
import org.valrivik.platform.android.utils.CastUtils;
import org.valrivik.plugin.moodle.R;
import org.valrivik.plugin.moodle.thrift.MoodleFile2;
import org.valrivik.plugin.moodle.thrift.MoodlePrintFileRequest2;
import org.valrivik.plugin.moodle.thrift.MoodlePrintFileResponse2;
import org.valrivik.plugin.moodle.thrift.MoodleServiceClient;

import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

/**
 * MoodleFilePrintFragment - Fragment that sends a resource to print.
 */
public class MoodleFilePrintFragment extends ValriVikFragment {

    /*
     * Arguments
     */

    // the file to print.
    public static final String ARG_FILE_KEY = "FILE";

    /*
     * Extras
     */
    public static final String EXTRA_FILE_NAME_KEY = "FILE_NAME";
    /**
     * Stored as a long, so the caller must read it with getLongExtra.
     */
    public static final String EXTRA_FILE_PRINT_ID_KEY = "FILE_PRINT_ID";


    /*
     * Members
     */

    private MoodleFile2 moodleFile;
    private MoodleMainWorker worker = null;

    private ProgressBar progressBar = null;

    private CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Holds only the cancelOnUnsubscribe hooks; the back interceptor clears it to abort the
     * request.
     */
    private CompositeSubscription cancelSubscriptions = new CompositeSubscription();

    /*
     * Lifecycle.
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // The file must be in the arguments; onCreateView reads its name without a null check.
        moodleFile = CastUtils.getParcelable(args, ARG_FILE_KEY, MoodleFile2.class);

        worker = createOrGetWorker(this, MoodleMainWorker.class);

        safeCallOnParent(ValriVikActivity.class, activity -> {
            // Touching outside would close the activity without running the interceptor, so the
            // request would not be cancelled.
            activity.setFinishOnTouchOutside(false);
            activity.setBackButtonInterceptor(() -> {
              cancelSubscriptions.clear();
              subscriptions.clear();
              // The cancel result carries only an action string and no extras.
              activity.setResult(Activity.RESULT_CANCELED, new Intent("moodle.file.print.canceled"));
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
        // The view says the file is being prepared, while the server handles the print request.
        name.setText(getString(R.string.moodle_preparing_file, moodleFile.name));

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
        // Only the observers are dropped; the print request's cancel hook is kept until the user
        // cancels.
        subscriptions.clear();
    }

    /*
     * Updating
     */

    private void updateDisplay() {

        subscriptions.clear();

        // Only the file URL is sent; the name and other fields of the file are not part of the
        // request.
        MoodlePrintFileRequest2 req = new MoodlePrintFileRequest2.Builder().fileUrl(moodleFile.url).build();

        ObservableThriftCall c = worker.methodCall(MoodleServiceClient.PrintFileCall.class, req);

        RequestObserver<MoodlePrintFileResponse2> observer = new RequestObserver<MoodlePrintFileResponse2>() {

            @Override
            public void onErrorRetry() {
                updateDisplay();
            }

            @Override
            public void onEmit(MoodlePrintFileResponse2 resp) {
                Timber.v("resp: " + resp);

                safeCallOnParent(ValriVikActivity.class, activity -> {
                    Intent i = new Intent();
                    // The cast makes the extra a long whatever numeric type printJobId has.
                    i.putExtra(EXTRA_FILE_PRINT_ID_KEY, (long) resp.printJobId);
                    // The returned name is derived from the URL by getPrettyName, not taken from
                    // moodleFile.name.
                    i.putExtra(EXTRA_FILE_NAME_KEY, MoodleMainWorker.getPrettyName(moodleFile.url));
                    activity.setResult(Activity.RESULT_OK, i);
                    activity.finish();
                });

            }
        };

        // The bar follows only the call's working state, unlike the download screen, which tracks
        // byte progress.
        subscriptions.add(c.subscribeToWorkingStateChange(ObservableThriftCall.getGlueFor(progressBar)));
        subscriptions.add(c.subscribeToData(observer));

        // Cancel the print request if we unsubscribe on purpose.
        cancelSubscriptions.add(c.cancelOnUnsubscribe());

    }

  @Override
  protected String provideScreenName() {
    return "/moodle/sections/filePrint";
  }
}
