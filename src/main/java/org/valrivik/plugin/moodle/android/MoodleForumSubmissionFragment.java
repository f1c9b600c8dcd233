/*
 * Shows a progress view while the worker sends a post built from the fragment arguments. The
 * request is started on each resume, and its display subscriptions are dropped on pause. A
 * separate cancel subscription keeps the server call running until the user backs out. On success
 * the fragment sets RESULT_OK with the new creation id and finishes the host activity.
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
import org.valrivik.plugin.moodle.R;
import org.valrivik.plugin.moodle.thrift.MoodleForumAddRequest2;
import org.valrivik.plugin.moodle.thrift.MoodleForumAddResponse2;
import org.valrivik.plugin.moodle.thrift.MoodleServiceClient;
import rx.subscriptions.CompositeSubscription;

/**
 * Popup that sends a new discussion (to a forum) or a reply (to a post) and finishes with RESULT_OK
 * once the server has it; back or cancel cancels the request with RESULT_CANCELED.
 */
public class MoodleForumSubmissionFragment extends ValriVikFragment {

    private String id;
    private String subject;
    private String message;
    private boolean isDiscussion;
    private MoodleForumWorker worker = null;
    private ProgressBar progressBar = null;

    private final CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Holds only the cancelOnUnsubscribe subscriptions, so clearing this set is what cancels the
     * server call. Only the back interceptor clears it, never onPause.
     */
    private final CompositeSubscription cancelSubscriptions = new CompositeSubscription();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        id = args.getString("EXTRA_ID");
        subject = args.getString("EXTRA_SUBJECT");
        message = args.getString("EXTRA_MESSAGE");
        isDiscussion = args.getBoolean("EXTRA_IS_DISCUSSION");

        worker = createOrGetWorker(this, MoodleForumWorker.class);

        safeCallOnParent(ValriVikActivity.class, activity -> {
            // Touching outside must not close the popup, so back and the cancel button, both of
            // which go through the interceptor below, are the only ways out.
            activity.setFinishOnTouchOutside(false);
            activity.setBackButtonInterceptor(() -> {
                // Unsubscribing the cancel subscriptions cancels the call. Clearing the display
                // subscriptions then stops onEmit from setting RESULT_OK afterwards.
                cancelSubscriptions.clear();
                subscriptions.clear();
                activity.setResult(Activity.RESULT_CANCELED, new Intent("moodle.forum.submission.canceled"));
                activity.finish();
                return true;
            });
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflateProgressView(inflater, container);
        ((TextView) rootView.findViewById(R.id.sdk_2_operation_name)).setText(R.string.moodle_forum_sending);
        progressBar = rootView.findViewById(R.id.sdk_2_operation_progress);
        // The cancel button goes through onBackPressed so it takes the same interceptor path as
        // the back key.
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
        // Only the display subscriptions are dropped here, so pausing does not cancel the send.
        subscriptions.clear();
    }

    private void updateDisplay() {
        subscriptions.clear();

        MoodleForumAddRequest2 req = new MoodleForumAddRequest2.Builder().id(id).subject(subject).message(message).build();
        // isDiscussion picks the call class; both calls take the same request type built just
        // above.
        ObservableThriftCall<MoodleForumAddResponse2> c = worker.methodCall(isDiscussion ? MoodleServiceClient.AddDiscussionCall.class : MoodleServiceClient.AddPostCall.class, req);

        RequestObserver<MoodleForumAddResponse2> observer = new RequestObserver<MoodleForumAddResponse2>() {
            @Override
            public void onErrorRetry() {
                // A retry resubscribes from scratch through the same path as onResume.
                updateDisplay();
            }

            @Override
            public void onEmit(MoodleForumAddResponse2 resp) {
                trackEvent(isDiscussion ? "AddDiscussion" : "AddPost", null);
                safeCallOnParent(ValriVikActivity.class, activity -> {
                    activity.setResult(Activity.RESULT_OK, new Intent().putExtra("CREATION_ID", resp.creationId));
                    activity.finish();
                });
            }
        };

        subscriptions.add(c.subscribeToWorkingStateChange(ObservableThriftCall.getGlueFor(progressBar)));
        subscriptions.add(c.subscribeToData(observer));
        // Each run of updateDisplay adds one more cancel subscription, and the back interceptor
        // releases all of them together.
        cancelSubscriptions.add(c.cancelOnUnsubscribe());
    }

    @Override
    protected String provideScreenName() {
        return "/moodle/sections/forum/submission";
    }
}
