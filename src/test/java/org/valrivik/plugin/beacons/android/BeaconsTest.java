/*
 * Tests the beacons plugin under Robolectric with the BLE host shadow, against a server started
 * with DATA before each test. Each test launches the app, readies BeaconsDevice, then either opens
 * a beacons URI through the router or raises device events such as region enters and detected
 * activities. Results are read from three places: the app model's BLE regions, geographic regions,
 * region-to-group map and user activities; the server store's beacons section, through stored; and
 * the texts, dialogs and intents the driver shows. The tests cover switching groups on and off,
 * reports of region enters and exits, permission and Bluetooth prompts, server errors, and reader
 * authentication.
 */
package org.valrivik.plugin.beacons.android;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.google.android.gms.location.DetectedActivity;

import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.valrivik.platform.android.core.GenericActivity;
import org.valrivik.platform.android.core.GlobalContext;
import org.valrivik.plugin.beacons.R;
import org.valrivik.stubs.host.AppDriver;
import org.valrivik.stubs.host.BeaconsDevice;
import org.valrivik.stubs.host.StandInServer;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

/**
 * The beacons plugin's jobs, from the beacons URI opened through the app's router or from the
 * devices' events (BeaconsDevice), against the stand-in server on the data below.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BeaconsDevice.BleHost.class)
public class BeaconsTest {
	/**
	 * The query repeats the percent-encoded groupIds[] key for library and gym, so the screen
	 * lists those two groups and leaves out the third.
	 */
	private static final String GROUPS = "pchepvs://beacons.plugin.valrivik.org/manage?groupIds%5B%5D=library&groupIds%5B%5D=gym";
	/**
	 * Library has one beacon region, given by uuid, major and minor, and one geographic region,
	 * given by centre and radius. The gym requires user activities, and its updatedGroup adds a
	 * second geographic region. The third group has no regions and is not requested.
	 */
	private static final String DATA = """
			{"beacons": {
			  "barTitle": "Campus places",
			  "groups": [
			   {"id": "library", "name": "Library", "details": "Door and reading room",
			    "regions": [
			     {"id": "lib-door", "uuid": "2f234454-cf6d-4a0f-adf2-f4911ba9ffa6", "major": 1, "minor": 2},
			     {"id": "lib-area", "centerLat": 46.52, "centerLon": 6.57, "radius": 80}]},
			   {"id": "gym", "name": "Sports centre", "requiresUserActivities": true,
			    "regions": [{"id": "gym-area", "centerLat": 46.51, "centerLon": 6.56, "radius": 120}],
			    "updatedGroup": {"name": "Sports centre", "requiresUserActivities": true, "regions": [
			     {"id": "gym-area", "centerLat": 46.51, "centerLon": 6.56, "radius": 120},
			     {"id": "gym-pool", "centerLat": 46.515, "centerLon": 6.565, "radius": 40}]}},
			   {"id": "other", "name": "Other group", "regions": []}]}}
			""";

	@Rule
	public StandInServer server = new StandInServer();

	@Before
	public void startServer() throws Exception {
		server.start(DATA);
	}

	private static GlobalContext context() {
		return GlobalContext.get();
	}

	/**
	 * Ids are sorted so that comparisons do not depend on the order in which the model holds its
	 * regions.
	 */
	private static List<String> regionIds() {
		return context().getModel().getBleRegions().stream().map(r -> r.id).sorted().collect(Collectors.toList());
	}

	private JsonArray stored(String key) {
		// The store is read while holding its monitor and the array copied deeply, so it cannot
		// change while the test inspects it; a missing key gives an empty array.
		synchronized (server.store()) {
			JsonArray array = server.store().section("beacons").getAsJsonArray(key);
			return array == null ? new JsonArray() : array.deepCopy();
		}
	}

	@Test
	public void switchingGroupOnAndOffRegistersItsRegionsAndTellsTheServer() {
		AppDriver app = server.launchAsReturningUser();
		BeaconsDevice.ready();
		app.openUrl(GROUPS);
		assertEquals(BeaconsMainActivity.class, app.current().getClass());
		List<String> texts = app.visibleTexts();
		assertTrue(texts.toString(), texts.containsAll(List.of("Campus places", "Library", "Door and reading room", "Sports centre")));
		assertFalse(texts.contains("Other group"));

		// Switching Library on sends its beacon region to the BLE list and its geographic region
		// to the geo list, maps the region to its group, and records the group on the server.
		assertTrue(app.tap("Library"));
		assertEquals(stored("reports").toString(), List.of("lib-door"), regionIds());
		assertEquals(List.of("lib-area"), context().getModel().getGeoRegions().stream().map(r -> r.id).collect(Collectors.toList()));
		assertEquals("library", context().getModel().getGroupIdForRegion("lib-door"));
		assertEquals("[\"library\"]", stored("monitoring").toString());
		assertTrue(AppDriver.find(app.current().getWindow().getDecorView(), CompoundButton.class).isChecked());

		// A second tap switches the group off, so both region lists are empty and the server's
		// list of monitored groups is empty again.
		assertTrue(app.tap("Library"));
		assertTrue(regionIds().isEmpty());
		assertTrue(context().getModel().getGeoRegions().isEmpty());
		assertEquals("[]", stored("monitoring").toString());
	}

	@Test
	public void regionEnterAndExitAreReportedAndTheUpdatedGroupIsMonitored() {
		AppDriver app = server.launchAsReturningUser();
		BeaconsDevice device = BeaconsDevice.ready();
		app.openUrl(GROUPS);
		assertTrue(app.tap("Library"));
		assertTrue(app.tap("Sports centre"));

		// The gym requires user activities, so the detected activity is known before its region is
		// entered.
		assertTrue(device.activity(DetectedActivity.STILL));
		assertTrue(device.region("gym-area", true));
		assertTrue(device.region("lib-door", true));
		assertTrue(device.region("lib-door", false));
		// An event for a region not registered in the model returns false.
		assertFalse(device.region("elsewhere", true));
		app.settle();

		JsonArray reports = stored("reports");
		// Only the gym's report carries activities, and STILL is reported as "STATIONARY"; the
		// library reports have none.
		assertTrue(reports.toString(), reports.contains(report("entered", "gym-area", "[\"STATIONARY\"]")));
		assertTrue(reports.toString(), reports.contains(report("entered", "lib-door", null)));
		assertTrue(reports.toString(), reports.contains(report("exited", "lib-door", null)));
		// the gym's reply adds the pool to its regions
		assertEquals(Set.of("lib-area", "gym-area", "gym-pool"), context().getModel().getGeoRegions().stream().map(r -> r.id).collect(Collectors.toSet()));
		// The regions added by the updated group are mapped to the group that was updated.
		assertEquals("gym", context().getModel().getGroupIdForRegion("gym-pool"));
	}

	@Test
	public void walkingIsReportedWithTheRegionEnter() {
		AppDriver app = server.launchAsReturningUser();
		BeaconsDevice device = BeaconsDevice.ready();
		app.openUrl(GROUPS);
		assertTrue(app.tap("Sports centre"));

		assertTrue(device.activity(DetectedActivity.WALKING));
		assertTrue(device.region("gym-area", true));
		app.settle();

		JsonArray reports = stored("reports");
		// WALKING keeps its own name in the report, unlike STILL.
		assertTrue(reports.toString(), reports.contains(report("entered", "gym-area", "[\"WALKING\"]")));
	}

	/**
	 * Builds the object the server stores for a report; activities are parsed from JSON text, and
	 * null leaves the key out so the object equals reports stored without activities.
	 */
	private static com.google.gson.JsonObject report(String type, String regionId, String activities) {
		com.google.gson.JsonObject report = new com.google.gson.JsonObject();
		report.addProperty("type", type);
		report.addProperty("regionId", regionId);
		if (activities != null) {
			report.add("userActivities", com.google.gson.JsonParser.parseString(activities));
		}
		return report;
	}

	@Test
	public void activityTransitionsAreAddedToTheUsersActivities() {
		AppDriver app = server.launchAsReturningUser();
		BeaconsDevice device = BeaconsDevice.ready();
		app.openUrl(GROUPS);
		assertTrue(app.tap("Sports centre"));

		assertTrue(device.activity(DetectedActivity.STILL));
		assertTrue(device.activity(DetectedActivity.IN_VEHICLE));
		// Each transition adds its activity to the model's set, so after STILL and then IN_VEHICLE
		// both are present.
		assertEquals(Set.of(DetectedActivity.STILL, DetectedActivity.IN_VEHICLE),
				context().getModel().getUserActivitySet().stream().map(a -> a.activityType).collect(Collectors.toSet()));
	}

	@Test
	public void readerKnowingTheKeyAuthenticatesTheUser() throws Exception {
		AppDriver app = server.launchAsReturningUser();
		BeaconsDevice device = BeaconsDevice.ready();
		app.openUrl("pchepvs://beacons.plugin.valrivik.org/authenticate");
		assertTrue(app.visibleTexts().toString(), app.visibleTexts().containsAll(List.of("Reader authentication", "Looking for a reader")));

		// a far packet leaves it looking; a close one starts the exchange
		assertTrue(device.readerPacket(-70));
		app.settle();
		assertTrue(app.visibleTexts().contains("Looking for a reader"));
		// readerPacket takes a signal strength: -70 leaves the screen looking and -40 starts the
		// exchange, so the threshold lies between them.
		assertTrue(device.readerPacket(-40));
		app.settle();
		assertTrue(app.visibleTexts().contains("Authenticating"));

		byte[] identifier = device.readerExchange();
		// The bytes the reader receives, decoded as UTF-8, equal the device id in the model.
		assertEquals(context().getModel().getDeviceId(), new String(identifier, StandardCharsets.UTF_8));
		app.settle();
		assertTrue(app.visibleTexts().toString(), app.visibleTexts().containsAll(List.of("Authenticated", "You can move away from the reader")));
		ImageView icon = app.current().findViewById(R.id.beacons_ble_imageview);
		// Success shows the check drawable; the failure test expects the error drawable instead.
		assertEquals(R.drawable.sdk_check_circle, shadowOf(icon.getDrawable()).getCreatedFromResId());

		assertTrue(app.tap("Privacy policy"));
		// The privacy link opens its page in GenericActivity.
		assertEquals(GenericActivity.class, app.current().getClass());
	}

	@Test
	public void deniedLocationStopsTheChainWithItsDialog() {
		AppDriver app = server.launchAsReturningUser();
		BeaconsDevice.ready();
		// Location is denied before the switch, so switching on stops at the permission step.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		app.openUrl(GROUPS);
		assertTrue(app.tap("Library"));

		Activity screen = app.current();
		ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
		assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
		// The result is delivered by hand with both permissions denied, as a user refusal would
		// answer the request.
		screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
		app.settle();
		assertTrue(app.visibleTexts().toString(), app.visibleTexts().contains(app.current().getString(R.string.beacons_location_request_text)));
		// After the denial no region is registered and the server is never told that monitoring
		// started.
		assertTrue(regionIds().isEmpty());
		assertFalse(server.calls().toString(), server.calls().stream().anyMatch(c -> c.contains("startedMonitoringGroup")));

		// OK leads to the app's settings, where the user grants it
		assertTrue(app.tap("OK"));
		// The last intent sent out opens this app's details in the system settings.
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, app.outside().get(app.outside().size() - 1).getAction());
	}

	@Test
	public void serverErrorsUndoTheSwitchOnTheDevice() {
		AppDriver app = server.launchAsReturningUser();
		BeaconsDevice.ready();
		app.openUrl(GROUPS);

		// a failed start removes the regions it had registered
		server.failNext("beacons.startedMonitoringGroup", 500);
		// After the failed start the screen offers Retry, and Retry registers the beacon region
		// once the call succeeds.
		assertTrue(app.tap("Library"));
		assertTrue(regionIds().isEmpty());
		assertTrue(app.visibleTexts().contains("Retry"));
		assertTrue(app.tap("Retry"));
		assertEquals(List.of("lib-door"), regionIds());

		// a failed stop registers them again
		server.failNext("beacons.stoppedMonitoringGroup", 500);
		assertTrue(app.tap("Library"));
		// After the failed stop, the regions, the group map and the server's monitored list still
		// show the group switched on.
		assertEquals(List.of("lib-door"), regionIds());
		assertEquals(List.of("lib-area"), context().getModel().getGeoRegions().stream().map(r -> r.id).collect(Collectors.toList()));
		assertEquals("[\"library\"]", stored("monitoring").toString());
		assertTrue(app.visibleTexts().contains("Retry"));
	}

	@Test
	public void readerScreenAsksForLocationThenBluetooth() {
		AppDriver app = server.launchAsReturningUser();
		BeaconsDevice.ready();
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		// Both location and Bluetooth are off, and the screen asks for location first.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		app.openUrl("pchepvs://beacons.plugin.valrivik.org/authenticate");
		assertTrue(app.visibleTexts().toString(), app.visibleTexts().contains("Location needed"));

		assertTrue(app.tap("Allow location"));
		// The request asks for fine and then coarse location, in that order.
		assertEquals(List.of(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
				List.of(shadowOf(app.current()).getLastRequestedPermission().requestedPermissions));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		// the screen checks again when it shows next
		app.openUrl("pchepvs://beacons.plugin.valrivik.org/authenticate");
		// With location granted, the screen now asks to turn on Bluetooth, and its button sends
		// the system's enable request.
		assertTrue(app.visibleTexts().toString(), app.visibleTexts().contains("Bluetooth needed"));
		assertTrue(app.tap("Turn on Bluetooth"));
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, app.outside().get(app.outside().size() - 1).getAction());
	}

	@Test
	public void readerWithAnotherKeyFailsTheAuthentication() throws Exception {
		AppDriver app = server.launchAsReturningUser();
		BeaconsDevice device = BeaconsDevice.ready();
		app.openUrl("pchepvs://beacons.plugin.valrivik.org/authenticate");
		assertTrue(device.readerPacket(-40));
		app.settle();

		// An exchange using a different 16-byte key returns no identifier.
		assertNull(device.readerExchange(new byte[16]));
		// the exchange ends when the reader has been silent for 3 s
		Thread.sleep(3500);
		app.settle();
		assertTrue(app.visibleTexts().toString(), app.visibleTexts().containsAll(List.of("Authentication failed", "This reader could not be verified")));
		ImageView icon = app.current().findViewById(R.id.beacons_ble_imageview);
		// Failure shows the error drawable along with the failure texts.
		assertEquals(R.drawable.sdk_error, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}
}
