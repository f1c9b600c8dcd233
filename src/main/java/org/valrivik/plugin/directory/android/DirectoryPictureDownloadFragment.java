/*
 * Runs the download of one picture, identified by the thumbnail ID passed in the fragment
 * arguments, and ends the host activity with RESULT_OK when the file arrives or RESULT_CANCELED
 * when the user backs out. onCreate reads the argument, gets the shared worker and installs a
 * back-button interceptor. onResume calls updateDisplay, which fetches the cached download call
 * from the worker and subscribes to its progress, its data and its cancel hook. Two subscription
 * sets are kept apart: onPause clears only the display set, while the back interceptor clears
 * both.
 */
package org.valrivik.plugin.directory.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

import org.valrivik.platform.android.core.ValriVikActivity;
import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.io.ObservableRawCall;
import org.valrivik.platform.android.utils.TrackingProgressOption;
import org.valrivik.plugin.directory.R;

import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

/**
 * This window shows a loading bar and offers the possibility of cancelling the download of a picture
 */
public class DirectoryPictureDownloadFragment extends ValriVikFragment {
	public static final String ARG_THUMBNAIL_ID = "THUMBNAIL_ID";

	private String thumbnailId;
	private DirectoryMainWorker worker = null;
	private ProgressBar progressBar = null;

	/**
	 * Progress and data subscriptions, cleared on pause, on back press and before each
	 * resubscribe.
	 */
	private CompositeSubscription subscriptions = new CompositeSubscription();
	/**
	 * Cancel-on-unsubscribe hooks. They survive onPause and are cleared only by the back
	 * interceptor.
	 */
	private CompositeSubscription cancelSubscriptions = new CompositeSubscription();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// From the arguments we can now get the thumbnail ID
		thumbnailId = getArguments().getString(ARG_THUMBNAIL_ID);

		// The worker returned here supplies the download call that updateDisplay asks for by
		// thumbnail ID.
		worker = createOrGetWorker(this, DirectoryMainWorker.class);
		
		safeCallOnParent(
				ValriVikActivity.class,
				activity -> {
					activity.setFinishOnTouchOutside(false);
					// Returning true tells the host that the back press is handled here, so the
					// activity finishes through this code only.
					activity.setBackButtonInterceptor(() -> {
						// Also want to cancel the observable here
						cancelSubscriptions.clear();
						subscriptions.clear();

						activity.setResult(Activity.RESULT_CANCELED, new Intent("directory.picture.download.canceled"));
						activity.finish();
						return true;
					});
				});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflateProgressView(inflater, container);

		TextView loadingMessage = (TextView) v.findViewById(R.id.sdk_2_operation_name);
		progressBar = v.findViewById(R.id.sdk_2_operation_progress);

		loadingMessage.setText(getString(R.string.directory_downloading_picture));
		View cancelButton = v.findViewById(R.id.sdk_2_operation_cancel);
		// The cancel button goes through onBackPressed, so it runs the same interceptor as the
		// back button.
		cancelButton.setOnClickListener(b -> safeCallOnParent(ValriVikActivity.class, activity -> activity.onBackPressed()));

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		updateDisplay();
	}

	@Override
	public void onPause() {
		super.onPause();
		subscriptions.clear();
	}


	private void updateDisplay() {
		// Clearing first keeps resume and retry from stacking duplicate progress and data
		// subscriptions.
		subscriptions.clear();
		ObservableRawCall<File /*mURL*/> observable =
				(ObservableRawCall<File>) worker.methodCall(DownloadPictureCall.class, thumbnailId);

		RequestObserver<File> callback
				= new RequestObserver<File>() {
			@Override
			public void onErrorRetry() {
				// A retry repeats the whole lookup and subscription.
				updateDisplay();
			}

			@Override
			public void onEmit(File data) {
				Timber.v("resp: " + data);
				//go back to original activity
				safeCallOnParent(ValriVikActivity.class, activity -> {
					activity.setResult(Activity.RESULT_OK, new Intent());
					activity.finish();
				});
			}
		};

		subscriptions.add(observable.subscribeToWorkingProgressChange(
				ObservableRawCall.getGlueFor(progressBar),
				TrackingProgressOption.TRACKING_DOWNLOAD));
		subscriptions.add(observable.subscribeToData(callback));
		// Each updateDisplay call adds one more hook to cancelSubscriptions, and none of them is
		// removed until the user cancels.
		cancelSubscriptions.add(observable.cancelOnUnsubscribe());
	}

	@Override
	protected String provideScreenName() {
		return "/directory/person/pictureDownload";
	}
}
