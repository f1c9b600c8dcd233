/*
 * Guides the user through a Bluetooth LE authentication with a nearby reader. It first checks for
 * BLE support, location permission and an enabled adapter, then scans for the reader's service
 * UUID and shows a screen that depends on the worker's fragmentState. The scan callback turns
 * signal strength into the worker's readerPosition subject, and WhenEngine waits on the worker's
 * subjects, changes fragmentState and calls updateDisplay again, which drives the state loop. All
 * flow state is kept in the worker, not the fragment, so each updateDisplay rebuilds the screen
 * from it. onResume starts this cycle, and onPause stops scanning and drops every pending wait.
 */
package org.valrivik.plugin.beacons.android;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.ParcelUuid;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.util.Predicate;

import com.google.android.material.button.MaterialButton;

import java.util.Collections;
import java.util.Deque;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

import org.valrivik.platform.android.core.GlobalContext;
import org.valrivik.platform.android.core.ValriVikActivity;
import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.plugin.beacons.R;
import org.valrivik.plugin.beacons.android.enums.FragmentState;
import org.valrivik.plugin.beacons.android.enums.ReaderPosition;
import org.valrivik.plugin.beacons.android.enums.WorkerState;
import org.valrivik.plugin.dashboard.android.DashboardPrivacyConsentFragment;

import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.BehaviorSubject;
import rx.subscriptions.CompositeSubscription;

public class ElatecAuthenticationFragment extends ValriVikFragment {
	private MaterialButton button;
	private TextView title;
	private TextView subtitle;
	private ImageView imageView;
	private ProgressBar progressBar;

	private GlobalContext globalContext;
	private PackageManager packageManager;
	private BluetoothAdapter bluetoothAdapter;

	private BluetoothLeScanner bluetoothLeScanner;
	/**
	 * Non-null exactly while a scan is running; startScanning and stopScanning test it under a
	 * lock on this, so it also serves as the scanning flag.
	 */
	private TimeAwareScanCallback scanCallback;

	/**
	 * Holds the one-shot waits that updateDisplay registers; they are all cleared in onPause.
	 */
	private WhenEngine whenEngine;

	private ElatecAuthenticationWorker worker;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		// Shared state lives here: fragmentState, readerPosition, workerState, readerDevice and
		// the authentication result, read and written by this fragment and its scan callback.
		worker = createOrGetWorker(this, ElatecAuthenticationWorker.class);

		globalContext = (GlobalContext) getContext().getApplicationContext();
		BluetoothManager bluetoothManager = (BluetoothManager) globalContext.getSystemService(Context.BLUETOOTH_SERVICE);
		bluetoothAdapter = bluetoothManager.getAdapter();
		packageManager = globalContext.getPackageManager();

		whenEngine = new WhenEngine();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		safeCallOnParent(ValriVikActivity.class, activity -> activity.getSupportActionBar().setTitle(getString(R.string.beacons_ble_authentication_title)));

		View view = inflater.inflate(R.layout.beacons_ble_authentication, container, false);

		title = view.findViewById(R.id.beacons_ble_title);
		subtitle = view.findViewById(R.id.beacons_ble_subtitle);
		progressBar = view.findViewById(R.id.beacons_ble_progress);
		imageView = view.findViewById(R.id.beacons_ble_imageview);
		button = view.findViewById(R.id.beacons_ble_mainButtonBle);

		view.findViewById(R.id.beacons_ble_privacy_policy).setOnClickListener(v -> {
			safeCallOnParent(ValriVikActivity.class, activity -> activity.startGenericActivity(DashboardPrivacyConsentFragment.class, null, true, false));
		});

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs on every resume, so coming back from the permission dialog or the Bluetooth enable
		// screen re-runs the checks.
		updateDisplay();
	}

	@Override
	public void onPause() {
		super.onPause();

		stopScanning();
		// Clears all pending waits, so none of them can run updateDisplay while the fragment is
		// paused; the next resume registers fresh ones.
		whenEngine.shutdown();
	}

	/**
	 * Checks run in a fixed order and the first failing check decides the screen; scanning and the
	 * state screens are reached only when all checks pass. Each wait's callback changes
	 * fragmentState and calls this method again, so the flow loops LOOKING_FOR_READER,
	 * AUTHENTICATING, then a result state.
	 */
	private void updateDisplay() {
		if (!packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			showLegitimateErrorSnackBar(getString(R.string.sdk_error_no_ble));
		} else if (ContextCompat.checkSelfPermission(globalContext, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			showTextWithButton(R.string.beacons_ble_location_required_title, R.string.beacons_ble_location_request_text, R.string.beacons_ble_location_request_button_text, v -> {
				safeCallOnParent(ValriVikActivity.class, activity -> activity.requestPermissions(null, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, "LOCATION_ACCESS_REQUEST"));
			});
		} else if (!bluetoothAdapter.isEnabled()) {
			showTextWithButton(R.string.beacons_ble_location_bluetooth_required_title, R.string.beacons_ble_bluetooth_on_request_text, R.string.beacons_ble_bluetooth_on_request_button_text, v -> {
				Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				safeCallOnParent(ValriVikActivity.class, activity -> activity.startActivityForResult(enableBtIntent, "ENABLE_BLUETOOTH_REQUEST"));
			});
		} else {
			// Safe to reach on every pass because startScanning does nothing when a scan is
			// already running.
			startScanning();

			if (worker.fragmentState == FragmentState.LOOKING_FOR_READER) {
				showLoadingWithText(R.string.beasons_ble_authentication_looking_for_reader, R.string.beacons_ble_authentication_get_closer, Color.TRANSPARENT);
				// Two nested waits: first until the reader is CLOSE, then until the worker is
				// IDLE. A BehaviorSubject replays its current value, so a condition that already
				// holds fires at once, on the main thread.
				whenEngine.when(worker.readerPosition, p -> p == ReaderPosition.CLOSE, () ->
						whenEngine.when(worker.workerState, w -> w == WorkerState.IDLE, () -> {
							worker.startBleAuthentication();
							worker.fragmentState = FragmentState.AUTHENTICATING;
							updateDisplay();
						})
				);
			} else if (worker.fragmentState == FragmentState.AUTHENTICATING) {
				showLoadingWithText(R.string.beacons_ble_authentication_authenticating, R.string.beacons_ble_authentication_stay_close, Color.GREEN);

				// The worker's 3-second idle timeout emits IDLE after a success and FINISHED
				// otherwise, so either value ends this wait; authenticationSucceeded then picks
				// the outcome.
				whenEngine.when(worker.workerState, s -> s == WorkerState.FINISHED || s == WorkerState.IDLE, () -> {
					trackEvent(worker.authenticationSucceeded ? "AuthenticationSucceeded" : "AuthenticationFailed", null);

					worker.fragmentState = worker.authenticationSucceeded ? FragmentState.AUTHENTICATION_SUCCEEDED : FragmentState.AUTHENTICATION_FAILED;
					updateDisplay();
				});
			} else if (worker.fragmentState == FragmentState.AUTHENTICATION_SUCCEEDED) {
				showTextWithImage(R.string.beacons_ble_authentication_authenticated, R.string.beacons_ble_authentication_get_far, Color.GREEN, R.drawable.sdk_check_circle);

				// After a success the user must move away (FAR) before a new attempt can start, so
				// staying near the reader does not authenticate again.
				whenEngine.when(worker.readerPosition, p -> p == ReaderPosition.FAR, () -> {
					worker.fragmentState = FragmentState.LOOKING_FOR_READER;
					updateDisplay();
				});
			} else if (worker.fragmentState == FragmentState.AUTHENTICATION_FAILED) {
				// No wait is registered in the failed state, so nothing in this class moves the
				// flow on from here.
				showTextWithImage(R.string.beacons_ble_authentication_failed, R.string.beacons_ble_authentication_wrong_reader, Color.RED, R.drawable.sdk_error);
			}
		}
	}

	private void startScanning() {
		synchronized (this) {
			if (scanCallback == null) {
				bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();

				scanCallback = new TimeAwareScanCallback();
				// The filter delivers only advertisements carrying the worker's SERVICE_UUID.
				ScanFilter scanFilter = new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString(ElatecAuthenticationWorker.SERVICE_UUID)).build();
				ScanSettings scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_BALANCED).build();

				bluetoothLeScanner.startScan(Collections.singletonList(scanFilter), scanSettings, scanCallback);
			}
		}
	}

	private void stopScanning() {
		synchronized (this) {
			if (scanCallback != null) {
				bluetoothLeScanner.stopScan(scanCallback);
				// Cancels the 6-second timeout, so this stopped callback can no longer push FAR
				// into readerPosition.
				scanCallback.shutdown();
				scanCallback = null;
			}
		}
	}

	private void fillTexts(int titleRes, int subtitleRes, int color) {
		SpannableString titleText = new SpannableString(getString(titleRes));

		// Color.TRANSPARENT means "no color": the title keeps its layout color.
		if (color != Color.TRANSPARENT) {
			titleText.setSpan(new ForegroundColorSpan(color), 0, titleText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		this.title.setText(titleText);
		this.subtitle.setText(subtitleRes);
	}

	private void showLoadingWithText(int titleRes, int subTitleRes, int color) {
		fillTexts(titleRes, subTitleRes, color);

		progressBar.setVisibility(View.VISIBLE);
		imageView.setVisibility(View.GONE);
		button.setVisibility(View.GONE);
	}

	private void showTextWithImage(int titleRes, int subTitleRes, int color, int imageResource) {
		fillTexts(titleRes, subTitleRes, color);

		progressBar.setVisibility(View.GONE);
		imageView.setVisibility(View.VISIBLE);
		imageView.setImageResource(imageResource);
		button.setVisibility(View.GONE);
	}

	private void showTextWithButton(int titleRes, int subTitleRes, int buttonTextRes, View.OnClickListener listener) {
		// Button screens reuse the image screen with the alert icon and the default title color,
		// then show the button.
		showTextWithImage(titleRes, subTitleRes, Color.TRANSPARENT, R.drawable.sdk_alert);

		button.setVisibility(View.VISIBLE);
		button.setText(buttonTextRes);
		button.setOnClickListener(listener);
	}

	@Override
	protected String provideScreenName() {
		return "/beacons/authenticate";
	}

	/**
	 * Turns scan results into CLOSE or FAR with hysteresis, and reports FAR when no valid packet
	 * has arrived for 6 seconds.
	 */
	private class TimeAwareScanCallback extends ScanCallback {
		/**
		 * Seeded with a value so the 6-second debounce starts at creation: a reader that never
		 * advertises still yields FAR after 6 seconds.
		 */
		private final BehaviorSubject<Integer> lastPacketIndicator = BehaviorSubject.create(1);
		private final CompositeSubscription subscription = new CompositeSubscription();

		public TimeAwareScanCallback() {
			// Each valid packet resets the debounce window, so FAR is emitted only after 6 seconds
			// with no packet.
			subscription.add(lastPacketIndicator
					.debounce(6, TimeUnit.SECONDS)
					.subscribe(integer -> worker.readerPosition.onNext(ReaderPosition.FAR))
			);
		}

		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			int rssi = result.getRssi();

			// Only readings strictly between -100 and 0 dBm count. Any other reading is ignored
			// and does not reset the timeout.
			if (rssi < 0 && rssi > -100) {
				lastPacketIndicator.onNext(1);

				worker.readerDevice = result.getDevice();

				// Hysteresis: FAR becomes CLOSE at -45 dBm or stronger, and CLOSE becomes FAR
				// below -55. Starting FAR, a reading of -50 stays FAR, -44 gives CLOSE, a later
				// -50 stays CLOSE, and -56 gives FAR.
				if (worker.readerPosition.getValue() == ReaderPosition.FAR) {
					if (rssi >= ElatecAuthenticationWorker.READER_CLOSE_THRESHOLD) {
						worker.readerPosition.onNext(ReaderPosition.CLOSE);
					}
				} else if (worker.readerPosition.getValue() == ReaderPosition.CLOSE) {
					if (rssi < ElatecAuthenticationWorker.READER_FAR_THRESHOLD) {
						worker.readerPosition.onNext(ReaderPosition.FAR);
					}
				}
			}
		}

		public void shutdown() {
			subscription.clear();
		}
	}

	/**
	 * Runs a callback once, the first time a subject's value meets a predicate.
	 */
	private static class WhenEngine {
		private final Deque<CompositeSubscription> allSubscriptions = new LinkedList<>();

		public <T> void when(BehaviorSubject<T> subject, Predicate<T> predicate, Runnable runnable) {
			CompositeSubscription subscription = new CompositeSubscription();

			subscription.add(subject
					.asObservable()
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(t -> {
						// The subscription is cleared before the runnable runs, so it fires only
						// once, even if the runnable calls updateDisplay and registers new waits.
						if (predicate.test(t)) {
							subscription.clear();
							runnable.run();
						}
					})
			);

			// A fired subscription stays in the deque until shutdown, which clears every
			// registered wait, fired or pending.
			allSubscriptions.addLast(subscription);
		}

		public void shutdown() {
			CompositeSubscription subscription;

			// Drains the deque oldest first until it is empty.
			while ((subscription = allSubscriptions.pollFirst()) != null) {
				subscription.clear();
			}
		}
	}
}
