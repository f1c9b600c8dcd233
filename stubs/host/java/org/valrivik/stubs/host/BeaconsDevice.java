package org.valrivik.stubs.host;

import android.Manifest;
import android.app.Application;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;

import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionResult;
import com.google.android.gms.location.Geofence;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.service.MonitoringStatus;
import org.altbeacon.beacon.service.ScanJobScheduler;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothManager;

import org.valrivik.platform.android.core.GlobalContext;
import org.valrivik.plugin.beacons.R;
import org.valrivik.plugin.beacons.android.DetectedActivityReceiver;
import org.valrivik.plugin.beacons.android.ElatecAuthenticationWorker;
import org.valrivik.plugin.beacons.android.GeofenceBroadcastReceiver;

import java.lang.reflect.Field;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the devices around the phone, which no service can play here: beacons, geofences,
 * the activity sensor and the BLE reader. Each event goes through what the app registered with the
 * host: a region enter or exit to the beacon library's monitor notifiers (for a region it
 * monitors) or, for a geofence, to the pending intent given to Play services (for a region the app
 * stored); an activity transition to the pending intent given for activity updates; the reader's
 * advertising packets (with an RSSI) to the app's LE scan callbacks, and its three writes of the
 * exchange to the GATT server the app opened (recorded by the BleHost shadow, which a test or the
 * start program installs with @Config). The reader knows the same master key as the app (the
 * resource ble_authentication_master_key) unless given another. ready() sets the phone up as a
 * user would: BLE present, Bluetooth and location on, the beacons' permissions granted.
 */
public class BeaconsDevice {
	private static BluetoothGattServer gattServer;

	/** Records the GATT server the app opens, as the host's Bluetooth stack would. */
	@Implements(BluetoothManager.class)
	public static class BleHost extends ShadowBluetoothManager {
		@Implementation
		@Override
		protected BluetoothGattServer openGattServer(Context context, BluetoothGattServerCallback callback, int transport) {
			gattServer = super.openGattServer(context, callback, transport);
			return gattServer;
		}
	}

	/**
	 * The beacon library's process-wide singletons, made for an earlier Application (see
	 * AppDriver.freshProcess), are dropped, as is the GATT server an earlier run opened.
	 */
	static void freshProcess() throws ReflectiveOperationException {
		for (Class<?> cls : new Class<?>[]{BeaconManager.class, MonitoringStatus.class, ScanJobScheduler.class}) {
			Field instance = cls.getDeclaredField("sInstance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		gattServer = null;
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private final BluetoothDevice reader = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");

	public static BeaconsDevice ready() {
		switchOn();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
				Manifest.permission.ACTIVITY_RECOGNITION);
		return new BeaconsDevice();
	}

	/** BLE present, Bluetooth and location on (the empty restrictions are AppDriver.launch's). */
	private static void switchOn() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	/**
	 * Plays one event of the start program (item "device:<event>" of app.tap), then settles:
	 * ready (the app's permissions are left to the user's answers), enter:<regionId>, exit:<regionId>, activity:<DetectedActivity constant, e.g. STILL>,
	 * reader:<rssi> (one advertising packet), exchange (the reader's writes with the app's key),
	 * exchange:<Base64 key> (with another key), wait:<seconds> (the devices stay silent).
	 * Returns what happened, for the program's output.
	 */
	public static String play(AppDriver app, String event) throws Exception {
		String[] parts = event.split(":", 2);
		String arg = parts.length > 1 ? parts[1] : null;
		BeaconsDevice device = new BeaconsDevice();
		String result;
		switch (parts[0]) {
			case "ready":
				// the start program's user gives the app its permissions when it asks (Allow)
				switchOn();
				result = "phone ready";
				break;
			case "enter":
			case "exit":
				result = device.region(arg, parts[0].equals("enter")) ? "heard" : "not monitored";
				break;
			case "activity":
				result = device.activity(com.google.android.gms.location.DetectedActivity.class.getField(arg).getInt(null)) ? "heard" : "not detected";
				break;
			case "reader":
				result = device.readerPacket(Integer.parseInt(arg)) ? "heard" : "not scanning";
				break;
			case "exchange":
				byte[] identifier = arg == null ? device.readerExchange() : device.readerExchange(Base64.decode(arg, Base64.DEFAULT));
				result = identifier == null ? "no user identifier" : "user identifier " + new String(identifier, "UTF-8");
				break;
			case "wait":
				Thread.sleep(Long.parseLong(arg) * 1000);
				result = "waited";
				break;
			default:
				return "device: unknown event " + event;
		}
		app.settle();
		return "device " + event + ": " + result;
	}

	/**
	 * The phone enters (or leaves) the region: true when the app monitors it as a beacon region or
	 * a geofence and so hears of it.
	 */
	public boolean region(String regionId, boolean inside) {
		boolean heard = false;
		BeaconManager beacons = BeaconManager.getInstanceForApplication(app);
		for (Region region : beacons.getMonitoredRegions()) {
			if (region.getUniqueId().equals(regionId)) {
				for (MonitorNotifier notifier : beacons.getMonitoringNotifiers()) {
					notifier.didDetermineStateForRegion(inside ? MonitorNotifier.INSIDE : MonitorNotifier.OUTSIDE, region);
					heard = true;
				}
			}
		}
		boolean geofence = ((GlobalContext) app).getModel().getGeoRegions().stream().anyMatch(r -> r.id.equals(regionId));
		Intent registered = registered(GeofenceBroadcastReceiver.class);
		if (geofence && registered != null) {
			Geofence fence = new Geofence.Builder().setRequestId(regionId).setCircularRegion(0, 0, 100)
					.setExpirationDuration(Geofence.NEVER_EXPIRE)
					.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT).build();
			Parcel parcel = Parcel.obtain();
			((android.os.Parcelable) fence).writeToParcel(parcel, 0);
			ArrayList<byte[]> fences = new ArrayList<>();
			fences.add(parcel.marshall());
			parcel.recycle();
			registered.putExtra("com.google.android.location.intent.extra.transition",
					inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT);
			registered.putExtra("com.google.android.location.intent.extra.geofence_list", fences);
			new GeofenceBroadcastReceiver().onReceive(app, registered);
			heard = true;
		}
		return heard;
	}

	/** The activity sensor detects the start of an activity (a DetectedActivity type). */
	public boolean activity(int activityType) {
		Intent registered = registered(DetectedActivityReceiver.class);
		if (registered == null) {
			return false;
		}
		ActivityTransitionEvent event = new ActivityTransitionEvent(activityType,
				ActivityTransition.ACTIVITY_TRANSITION_ENTER, SystemClock.elapsedRealtimeNanos());
		SafeParcelableSerializer.serializeToIntentExtra(new ActivityTransitionResult(Arrays.asList(event)), registered,
				"com.google.android.location.internal.EXTRA_ACTIVITY_TRANSITION_RESULT");
		new DetectedActivityReceiver().onReceive(app, registered);
		return true;
	}

	/** The reader advertises a packet the phone receives with this signal strength. */
	public boolean readerPacket(int rssi) {
		BluetoothManager manager = (BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE);
		boolean heard = false;
		for (ScanCallback callback : shadowOf(manager.getAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
			callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(reader, null, rssi, SystemClock.elapsedRealtimeNanos()));
			heard = true;
		}
		return heard;
	}

	/** The reader's exchange with the app's key. */
	public byte[] readerExchange() throws Exception {
		return readerExchange(Base64.decode(app.getString(R.string.ble_authentication_master_key), Base64.DEFAULT));
	}

	/**
	 * The reader's three writes to the app's GATT server: a challenge, which the app must answer
	 * encrypted with the key; a request for the app's challenge; and that challenge encrypted with
	 * the reader's key. Returns the user identifier the app then sends, or null (no server opened,
	 * the app did not prove the reader's key, or sent nothing after the last write). A reader with
	 * another key still makes all three writes.
	 */
	public byte[] readerExchange(byte[] key) throws Exception {
		if (gattServer == null) {
			return null;
		}
		BluetoothGattCharacteristic characteristic = gattServer
				.getService(UUID.fromString(ElatecAuthenticationWorker.SERVICE_UUID))
				.getCharacteristic(UUID.fromString(ElatecAuthenticationWorker.CHARACTERISTIC_UUID));
		byte[] challenge = new byte[16];
		new SecureRandom().nextBytes(challenge);
		byte[] proof = write(characteristic, challenge);
		boolean appProved = proof != null && Arrays.equals(challenge, cipher(Cipher.DECRYPT_MODE, key, proof));
		byte[] appChallenge = write(characteristic, new byte[]{1});
		byte[] identifier = write(characteristic, cipher(Cipher.ENCRYPT_MODE, key, appChallenge));
		// the value stays the app's challenge unless the app sent something after the last write
		return !appProved || identifier == appChallenge ? null : identifier;
	}

	private byte[] write(BluetoothGattCharacteristic characteristic, byte[] value) {
		shadowOf(gattServer).notifyOnCharacteristicWriteRequest(reader, 0, characteristic, false, true, 0, value);
		return characteristic.getValue();
	}

	private static byte[] cipher(int mode, byte[] key, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
		cipher.init(mode, new SecretKeySpec(key, "AES"));
		return cipher.doFinal(data);
	}

	/** The intent of the pending intent the app handed the host for this receiver, or null. */
	private Intent registered(Class<? extends BroadcastReceiver> receiver) {
		PendingIntent pending = PendingIntent.getBroadcast(app, 0, new Intent(app, receiver),
				PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
		return pending == null ? null : new Intent(shadowOf(pending).getSavedIntent());
	}
}
