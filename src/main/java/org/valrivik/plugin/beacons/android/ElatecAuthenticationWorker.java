/*
 * Holds the authentication state the fragment reads, and acts as a GATT server that connects to
 * the reader found by the scan. All messages pass through one writable characteristic. The
 * reader's first write is returned encrypted with the master key. The next write makes the app
 * send 16 random bytes. The write after that must decrypt to those bytes, and then the app sends
 * the user identifier and records a success. workerState moves STARTED, VALIDATING_APP,
 * VALIDATING_READER, FINISHED, and 3 seconds without a write ends the attempt.
 */
package org.valrivik.plugin.beacons.android;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.RestrictionsManager;
import android.os.Bundle;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.valrivik.platform.android.core.GlobalContext;
import org.valrivik.platform.android.core.ValriVikWorker;
import org.valrivik.plugin.beacons.R;
import org.valrivik.plugin.beacons.android.enums.FragmentState;
import org.valrivik.plugin.beacons.android.enums.ReaderPosition;
import org.valrivik.plugin.beacons.android.enums.WorkerState;

import rx.subjects.BehaviorSubject;
import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

public class ElatecAuthenticationWorker extends ValriVikWorker {
	public static final String SERVICE_UUID = "0000b81d-0000-1000-8000-00805f9b34f0";
	public static final String CHARACTERISTIC_UUID = "0000b81d-0000-1000-8000-00805f9b34f1";
	/**
	 * Signal strengths in dBm. The 10 dBm gap between the two thresholds gives the hysteresis used
	 * by the fragment's scan callback.
	 */
	public static final int READER_CLOSE_THRESHOLD = -45;
	public static final int READER_FAR_THRESHOLD = -55;

	private byte[] masterKey;
	private byte[] userIdentifier;

	private byte[] randomBytes;
	private SecureRandom random;

	public BluetoothDevice readerDevice;
	/**
	 * Starts FAR and is updated by the fragment's scan callback.
	 */
	public BehaviorSubject<ReaderPosition> readerPosition = BehaviorSubject.create(ReaderPosition.FAR);

	public boolean authenticationSucceeded;
	public FragmentState fragmentState = FragmentState.LOOKING_FOR_READER;
	/**
	 * Starts IDLE, which the fragment needs before its first attempt can begin.
	 */
	public BehaviorSubject<WorkerState> workerState = BehaviorSubject.create(WorkerState.IDLE);

	private BluetoothGattServer gattServer;
	private BleAuthenticationServerCallback serverCallback;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		RestrictionsManager restrictionsManager = (RestrictionsManager) getContext().getSystemService(Context.RESTRICTIONS_SERVICE);
		// The "SerialNo" entry from the managed app restrictions is the identifier; without it,
		// the model's device id is used.
		String serialNumber = restrictionsManager.getApplicationRestrictions().getString("SerialNo");

		if (serialNumber == null) {
			serialNumber = ((GlobalContext) getContext().getApplicationContext()).getModel().getDeviceId();
		}

		userIdentifier = serialNumber.getBytes(StandardCharsets.UTF_8);
		masterKey = Base64.decode(getString(R.string.ble_authentication_master_key), Base64.DEFAULT);
		// One 16-byte challenge buffer, overwritten on each attempt.
		randomBytes = new byte[16];
		random = new SecureRandom();
		// Only the callback is created here; the server opens later, in startBleAuthentication,
		// which requires readerDevice to be set by then.
		serverCallback = new BleAuthenticationServerCallback();
	}

	public void startBleAuthentication() {
		// The server must be open before startAuthentication, which calls connect on it.
		openServer();
		serverCallback.startAuthentication();
	}

	private void openServer() {
		// The server opens once and later attempts reuse it.
		if (gattServer == null) {
			BluetoothManager bluetoothManager = (BluetoothManager) getContext().getSystemService(Context.BLUETOOTH_SERVICE);
			gattServer = bluetoothManager.openGattServer(getContext(), serverCallback);

			BluetoothGattService service = new BluetoothGattService(UUID.fromString(SERVICE_UUID), BluetoothGattService.SERVICE_TYPE_PRIMARY);

			// The single characteristic carries traffic both ways: the reader writes to it and the
			// app replies through notifications.
			service.addCharacteristic(new BluetoothGattCharacteristic(
					UUID.fromString(CHARACTERISTIC_UUID),
					BluetoothGattCharacteristic.PROPERTY_WRITE,
					BluetoothGattCharacteristic.PERMISSION_WRITE
			));

			gattServer.addService(service);
		}
	}

	private void closeServer() {
		if (gattServer != null) {
			gattServer.close();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Stops the idle timeout before closing the server, so it cannot emit a state afterwards.
		serverCallback.shutdown();
		closeServer();
	}

	private class BleAuthenticationServerCallback extends BluetoothGattServerCallback {
		/**
		 * Has no initial value, so the idle timeout starts only with the first interaction.
		 */
		private final BehaviorSubject<Integer> lastInteractionIndicator = BehaviorSubject.create();
		private final CompositeSubscription subscription = new CompositeSubscription();

		public BleAuthenticationServerCallback() {
			subscription.add(lastInteractionIndicator
					.debounce(3, TimeUnit.SECONDS)
					.subscribe(integer -> workerState.onNext(authenticationSucceeded ? WorkerState.IDLE : WorkerState.FINISHED))
			);
		}

		public void startAuthentication() {
			// Arms the timeout before connecting, so an attempt where the reader never writes
			// still ends, as FINISHED.
			lastInteractionIndicator.onNext(1);
			authenticationSucceeded = false;
			workerState.onNext(WorkerState.STARTED);
			gattServer.connect(readerDevice, false);
		}

		@Override
		public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
			lastInteractionIndicator.onNext(1);

			if (responseNeeded) {
				gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, null);
			}

			// The current state gives each write its meaning. In IDLE or FINISHED a write is only
			// acknowledged and resets the timeout.
			if (workerState.getValue() == WorkerState.STARTED) {
				// Validating app

				try {
					characteristic.setValue(CryptoUtils.encrypt(masterKey, value));
					gattServer.notifyCharacteristicChanged(device, characteristic, false);
					workerState.onNext(WorkerState.VALIDATING_APP);
				} catch (Exception e) {
					Timber.e(e);
				}
			} else if (workerState.getValue() == WorkerState.VALIDATING_APP) {
				// Validating reader

				random.nextBytes(randomBytes);
				characteristic.setValue(randomBytes);
				gattServer.notifyCharacteristicChanged(device, characteristic, false);
				workerState.onNext(WorkerState.VALIDATING_READER);
			} else if (workerState.getValue() == WorkerState.VALIDATING_READER) {
				// Pushing user identifier

				try {
					// On a mismatch nothing is sent and the state stays VALIDATING_READER, so the
					// timeout ends the attempt as FINISHED with no success.
					if (Arrays.equals(randomBytes, CryptoUtils.decrypt(masterKey, value))) {
						characteristic.setValue(userIdentifier);
						gattServer.notifyCharacteristicChanged(device, characteristic, false);
						authenticationSucceeded = true;
						workerState.onNext(WorkerState.FINISHED);
					}
				} catch (Exception e) {
					Timber.e(e);
				}
			}
		}

		public void shutdown() {
			subscription.clear();
		}
	}
}
