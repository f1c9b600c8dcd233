package org.valrivik.plugin.beacons.android;

import android.widget.CompoundButton;

import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.valrivik.platform.android.core.GlobalContext;
import org.valrivik.stubs.host.AppDriver;
import org.valrivik.stubs.host.BeaconsDevice;
import org.valrivik.stubs.host.StandInServer;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The beacons plugin's jobs, from the beacons URI opened through the app's router or from the
 * devices' events (BeaconsDevice), against the stand-in server on the data below.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BeaconsDevice.BleHost.class)
public class BeaconsTest {
	private static final String GROUPS = "pchepvs://beacons.plugin.valrivik.org/manage?groupIds%5B%5D=library&groupIds%5B%5D=gym";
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

	private static List<String> regionIds() {
		return context().getModel().getBleRegions().stream().map(r -> r.id).sorted().collect(Collectors.toList());
	}

	private JsonArray stored(String key) {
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

		assertTrue(app.tap("Library"));
		assertEquals(stored("reports").toString(), List.of("lib-door"), regionIds());
		assertEquals(List.of("lib-area"), context().getModel().getGeoRegions().stream().map(r -> r.id).collect(Collectors.toList()));
		assertEquals("library", context().getModel().getGroupIdForRegion("lib-door"));
		assertEquals("[\"library\"]", stored("monitoring").toString());
		assertTrue(AppDriver.find(app.current().getWindow().getDecorView(), CompoundButton.class).isChecked());

		assertTrue(app.tap("Library"));
		assertTrue(regionIds().isEmpty());
		assertTrue(context().getModel().getGeoRegions().isEmpty());
		assertEquals("[]", stored("monitoring").toString());
	}
}
