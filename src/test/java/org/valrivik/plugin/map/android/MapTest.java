/*
 * Drives the map plugin's screens end to end under Robolectric: each test seeds the server rule
 * with the JSON below, opens a map URI through `AppDriver`, and acts through taps, clicks and deep
 * links. The MapHost shadows replace the Google Maps classes, record markers, tiles, overlays and
 * the camera, and turn them into text lines that `mapLines` reads. `open` must run before any map
 * helper, because those helpers read `app.current()` and expect a `MapMainActivity`. Helpers at
 * the end find views by visible text and call `app.settle()` after each action so the posted work
 * has run before the assertions.
 */
package org.valrivik.plugin.map.android;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.valrivik.plugin.map.R;
import org.valrivik.stubs.host.AppDriver;
import org.valrivik.stubs.host.MapHost;
import org.valrivik.stubs.host.StandInServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The map plugin's jobs, each reached from the map URI that the app's router opens, against the
 * stand-in server on the data below, with the Maps renderer stand-in (MapHost) playing the user's
 * taps on the map.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MapHost.ShadowSupportMapFragment.class, MapHost.ShadowGoogleMap.class, MapHost.ShadowMarker.class,
		MapHost.ShadowTileOverlay.class, MapHost.ShadowGroundOverlay.class, MapHost.ShadowProjection.class,
		MapHost.ShadowCameraUpdateFactory.class, MapHost.ShadowBitmapDescriptorFactory.class, MapHost.ShadowLocationServices.class, MapHost.ShadowViewAnimator.class},
		instrumentedPackages = {"com.google.android.gms.maps", "com.google.android.gms.location"})
public class MapTest {
	// Other map URIs in the tests are built from this one, either by replacing "/main" or by
	// appending a query.
	private static final String MAP = "pchepvs://map.plugin.valrivik.org/main";
	// With the default layers "cafes" and "printers", the map shows Library café (floor 0), Roof
	// café (floor 1), and Printer A and Printer B. The two printers share the point 46.519, 6.57,
	// so they show as one "2 results" marker. Main restaurant (a layer that is off by default) and
	// Room BC 410 (no layer) appear only after a layer change, a search or a deep link.
	private static final String DATA = """
			{"map": {
			  "floors": [{"floor": 0, "name": "Ground floor", "tile": "plan.png"}, {"floor": 1, "name": "Level 1", "tile": "plan.png"}],
			  "region": {"name": "Campus", "left": 6.56, "bottom": 46.515, "right": 6.575, "top": 46.525},
			  "textOverlayButton": {"text": "Opening hours", "url": "https://www.example.org/hours"},
			  "banner": {"text": "Printers are moving", "url": "https://www.example.org/printers", "layerIds": ["printers"]},
			  "layers": [
			   {"id": "food", "name": "Food", "children": [{"id": "cafes", "name": "Cafés", "icon": "cafe.png"}, {"id": "restaurants", "name": "Restaurants"}]},
			   {"id": "printers", "name": "Printers"}],
			  "defaultLayers": ["cafes", "printers"],
			  "items": [
			   {"id": "lib", "title": "Library café", "latitude": 46.5185, "longitude": 6.568, "floor": 0, "layerId": "cafes", "details": "Open 8-18"},
			   {"id": "roof", "title": "Roof café", "latitude": 46.5203, "longitude": 6.5652, "floor": 1, "layerId": "cafes", "linkUri": "https://www.example.org/roof"},
			   {"id": "main", "title": "Main restaurant", "latitude": 46.5197, "longitude": 6.5668, "floor": 0, "layerId": "restaurants"},
			   {"id": "pa", "title": "Printer A", "latitude": 46.519, "longitude": 6.57, "floor": 0, "layerId": "printers", "details": "Colour"},
			   {"id": "pb", "title": "Printer B", "latitude": 46.519, "longitude": 6.57, "floor": 0, "layerId": "printers", "details": "Black and white"},
			   {"id": "bc", "title": "Room BC 410", "latitude": 46.5212, "longitude": 6.5621, "floor": 1}],
			  "labels": [{"floor": 0, "latitude": 46.52, "longitude": 6.567, "image": "label.png"}]}}
			""";

	// A new server rule is made for each test, so edits to `server.store()` made in one test are
	// not seen by the others.
	@Rule
	public StandInServer server = new StandInServer();
	private AppDriver app;

	@Before
	public void start() throws Exception {
		// The images are copied before `server.start`, so the tile, icon and label requests made
		// on the first load are served from files on disk.
		Files.copy(Path.of("stubs/server/data/map_floor0.png"), server.file("plan.png").toPath());
		Files.copy(Path.of("stubs/server/data/map_cafe.png"), server.file("cafe.png").toPath());
		Files.copy(Path.of("stubs/server/data/map_label_library.png"), server.file("label.png").toPath());
		server.start(DATA);
		// The map URI is opened as a returning user, so no first-run screens come between the
		// router and the map.
		app = server.launchAsReturningUser();
	}

	// Opens a URL and checks that it landed on `MapMainActivity`. Every map helper below reads
	// `app.current()`, so it must be the map screen.
	private void open(String url) {
		app.openUrl(url);
		// the first map of a run loads the Maps classes: let the screen finish
		app.settle();
		assertEquals(MapMainActivity.class, app.current().getClass());
	}

	@Test
	public void mapShowsTheDefaultLayersWithTheirIconsTilesAndFloorLabels() {
		open(MAP);
		assertShows("Ground floor", "Opening hours", "Printers are moving");
		// Only the default layers are drawn. Roof café is on floor 1, so it is faded while floor 0
		// is shown, and the two printers at one point make up the "2 results" marker.
		assertMap("[map] marker \"Library café\" - Ground floor", "[map] marker \"Roof café\" - Level 1 (faded: other floor)",
				"[map] marker \"2 results\" - Tap to see them");
		assertNoMapLine("Main restaurant");
		// The café layer has an "icon" entry, so its icon is fetched by layer id. The printers
		// layer has none, so no icon request is made for it.
		assertTrue(server.calls().contains("raw-map?action=get_layer_icon&layer_id=cafes"));
		// the café marker wears the layer's icon (48 px), the printers the default circle
		assertEquals(48, MapHost.bitmap(marker("Library café").options.getIcon()).getWidth());
		// The exact tile URL includes the floor shown (0) and retina=1; the byte count is the size
		// of the copied plan.png file.
		assertMap("[map] tiles: " + server.baseUrl() + "/raw-map?action=get_tile&x=8490&y=5794&z=14&floor=0&retina=1 (3536 bytes)");
		assertTrue(server.calls().stream().anyMatch(c -> c.startsWith("raw-map?action=get_overlay&") && c.endsWith("&floor=0")));
		// The only label in the data is on floor 0, so one ground overlay is expected on the
		// ground floor.
		assertEquals(1, map().groundOverlays.size());
	}

	@Test
	public void floorsChangeTilesLabelsAndMarkersAndTheCameraCentres() {
		open(MAP);
		// Going up from floor 0 to floor 1 flips which café is faded, and asks for tiles and
		// overlays of floor 1.
		click(R.id.map_2_toolbar_floor_up);
		assertShows("Level 1");
		assertMap("[map] marker \"Roof café\" - Level 1", "[map] marker \"Library café\" - Ground floor (faded: other floor)");
		assertTrue(mapLines().stream().anyMatch(l -> l.startsWith("[map] tiles: ") && l.contains("&floor=1&")));
		assertTrue(server.calls().stream().anyMatch(c -> c.startsWith("raw-map?action=get_overlay&") && c.endsWith("&floor=1")));

		// Tapping the floor name opens a list dialog of the floor names; `tapListItem` then picks
		// one row in it.
		assertTrue(app.tap("Level 1"));
		tapListItem("Ground floor");
		assertShows("Ground floor");
		assertMap("[map] marker \"Library café\" - Ground floor");

		assertTrue(MapHost.tap(app, "Roof café"));
		click(R.id.map_2_toolbar_defaultRegion);
		// The default-region button centres the camera on the middle of "region": (46.515 +
		// 46.525) / 2 = 46.52 and (6.56 + 6.575) / 2 = 6.5675, compared to within 1e-4.
		assertEquals(46.52, map().camera.target.latitude, 1e-4);
		assertEquals(6.5675, map().camera.target.longitude, 1e-4);

		// my location: asked for the permission, then the camera goes to the device's last known location
		click(R.id.map_2_my_location);
		// Robolectric records the permission request instead of showing a dialog, so the test
		// reads the request back and answers it by hand.
		ShadowActivity.PermissionsRequest request = shadowOf(app.current()).getLastRequestedPermission();
		assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
				request.requestedPermissions);
		// The location is set before the grant, so the last known location is there when the
		// activity reads it after `onRequestPermissionsResult`.
		MapHost.locate(46.517, 6.561);
		app.current().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
		app.settle();
		assertEquals(new LatLng(46.517, 6.561), map().camera.target);
		assertTrue(map().myLocation);
	}

	@Test
	public void layerTreeTogglesRequestOtherItemsAndResetComesBackToTheDefaults() {
		open(MAP);
		click(R.id.map_2_layers);
		// The "Food" row sums up its children; only "cafes" among them is a default layer, so it
		// reads "Shown: Cafés".
		assertShows("Layers", "Food", "Shown: Cafés", "Printers");
		assertFalse(resetShown());
		// a leaf at the root: its eye shows Reset while the selection differs from the defaults
		clickInRow("Printers", R.id.map_2_layer_visible);
		assertTrue(resetShown());
		// Toggling Printers twice brings the selection back to the defaults, so Reset is hidden
		// again.
		clickInRow("Printers", R.id.map_2_layer_visible);
		assertFalse(resetShown());

		// Tapping a parent row expands it, which shows its child layers so their eye buttons can
		// be clicked.
		assertTrue(app.tap("Food"));
		assertShows("Cafés", "Restaurants");
		clickInRow("Restaurants", R.id.map_2_layer_visible);
		// The new selection is cafes, restaurants and printers, so Main restaurant now has a
		// marker.
		assertTrue(app.tap("OK"));
		// closing the tree asks for the items of the new selection
		assertMap("[map] marker \"Main restaurant\" - Ground floor", "[map] marker \"Library café\" - Ground floor");

		// the selection stays while another screen (a browser) covers the map
		ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
		// An activity is registered that resolves https VIEW intents, so tapping the text
		// overlay's link starts a real screen on top of the map, and Back returns to it.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("https");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, filter);
		assertTrue(app.tap("Opening hours"));
		app.back();
		assertMap("[map] marker \"Main restaurant\" - Ground floor");

		click(R.id.map_2_layers);
		// With both children of Food now on, its summary changes from one name to a count.
		assertShows("2 layers shown");
		assertTrue(resetShown());
		assertTrue(app.tap("Reset"));
		assertFalse(resetShown());
		assertShows("Shown: Cafés");
		assertTrue(app.tap("OK"));
		// After Reset and OK, the restaurants layer is off again, so its marker goes away.
		assertNoMapLine("Main restaurant");
	}

	@Test
	public void searchListsPlacesAndLayersShowsThePickAndKeepsHistory() throws Exception {
		open(MAP);
		click(R.id.map_2_searchview_wrapper);
		// "Recent searches" is missing on the first search, since nothing has been picked in this
		// test yet.
		assertNotShown("Recent searches");
		// "café" matches the layer Cafés (listed with its parent Food) and the titles of both
		// cafés. `type` waits for the debounce before the check.
		type("café");
		assertShows("Cafés", "Food", "Library café", "Roof café");

		assertTrue(app.tap("Roof café"));
		EditText field = app.current().findViewById(R.id.map_2_searchview);
		assertEquals("Roof café", field.getText().toString());
		// Picking a result puts its title in the field and disables the field until the reset
		// button is clicked.
		assertFalse(field.isEnabled());
		assertShows("Level 1");
		// The pick's floor (1) is selected, its info window is shown, and the camera goes to the
		// item's own coordinates.
		assertMap("[map] info window: Roof café | Level 1");
		assertEquals(new LatLng(46.5203, 6.5652), map().camera.target);

		click(R.id.map_2_searchview_reset);
		assertTrue(field.isEnabled());
		assertEquals("", field.getText().toString());
		type("zzz");
		// The IME search action submits "zzz", which matches nothing, so a "No results" list is
		// shown.
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		app.settle();
		assertShows("No results");
		// Back closes the list, not the map
		app.back();
		assertNotShown("No results");
		assertEquals(MapMainActivity.class, app.current().getClass());

		// the history is kept: a new map screen lists it, and removing its last entry leaves no header
		open(MAP);
		click(R.id.map_2_searchview_wrapper);
		assertShows("Recent searches", "Roof café");
		clickInRow("Roof café", R.id.map_2_search_remove);
		assertNotShown("Recent searches");
		assertNotShown("Roof café");
	}

	@Test
	public void markersSwitchFloorAndTheirInfoWindowsOpenLinksDetailsAndTheChooser() {
		// A package named after Google Maps is installed, so the itinerary intent is addressed to
		// it, as checked below.
		PackageInfo maps = new PackageInfo();
		maps.packageName = "com.google.android.apps.maps";
		maps.applicationInfo = new ApplicationInfo();
		maps.applicationInfo.packageName = maps.packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(maps);
		open(MAP);

		// The first tap on a marker on another floor switches to that floor and opens the marker's
		// info window.
		assertTrue(MapHost.tap(app, "Roof café"));
		assertShows("Level 1");
		assertMap("[map] info window: Roof café | Level 1");
		// A second tap on the same marker opens its "linkUri" (Roof café has one).
		assertTrue(MapHost.tap(app, "Roof café"));
		assertEquals("https://www.example.org/roof", app.lastOpened());

		assertTrue(MapHost.tap(app, "Library café"));
		assertShows("Ground floor");
		click(R.id.map_2_itinerary);
		Intent itinerary = app.outside().get(app.outside().size() - 1);
		// The navigation URI uses Library café's latitude and longitude from the data, and walking
		// mode.
		assertEquals("google.navigation:q=46.5185,6.568&mode=w", itinerary.getDataString());
		assertEquals(maps.packageName, itinerary.getPackage());
		// Library café has no "linkUri" but has "details", so the second tap shows a dialog with
		// its title and details.
		assertTrue(MapHost.tap(app, "Library café"));
		assertShows("Library café", "Open 8-18");
		assertTrue(app.tap("OK"));

		// The cluster marker needs two taps as well. The first shows its info window, the second
		// lists its items, and picking Printer A shows its details.
		assertTrue(MapHost.tap(app, "2 results"));
		assertTrue(MapHost.tap(app, "2 results"));
		assertShows("2 results", "Printer A", "Printer B");
		assertTrue(app.tap("Printer A"));
		assertShows("Colour");
	}

	@Test
	public void bannerAndTextOverlayOpenTheirLinks() {
		open(MAP);
		assertTrue(app.tap("Printers are moving"));
		assertEquals("https://www.example.org/printers", app.lastOpened());
		assertTrue(app.tap("Opening hours"));
		assertEquals("https://www.example.org/hours", app.lastOpened());
	}

	@Test
	public void deepLinksCentreOnMeSearchAndShowLayersOrAPlace() {
		// The location is set before opening, so /mylocation can centre at once, at zoom 18.
		MapHost.locate(46.516, 6.563);
		open(MAP.replace("/main", "/mylocation"));
		assertEquals(new LatLng(46.516, 6.563), map().camera.target);
		assertEquals(18, map().camera.zoom, 0);

		// a single result found from the link is shown at once: a place on its floor, or a layer's places
		open(MAP + "?q=roof");
		assertShows("Level 1");
		assertMap("[map] info window: Roof café | Level 1");
		// "printers" matches the layer of that name. The layer's name goes into the field and only
		// its items are drawn, hence the cluster and no café marker.
		open(MAP + "?q=printers");
		assertEquals("Printers", ((EditText) app.current().findViewById(R.id.map_2_searchview)).getText().toString());
		assertMap("[map] marker \"2 results\" - Tap to see them");
		assertNoMapLine("café");

		open(MAP + "?id=bc");
		assertShows("Level 1");
		assertMap("[map] info window: Room BC 410 | Level 1");

		// `%5B%5D` is the URL-encoded `[]` of an array parameter. The joined names are accepted in
		// either order.
		open(MAP + "?layerIds%5B%5D=restaurants&layerIds%5B%5D=printers");
		String text = ((EditText) app.current().findViewById(R.id.map_2_searchview)).getText().toString();
		assertTrue(text, List.of("Restaurants, Printers", "Printers, Restaurants").contains(text));
		assertMap("[map] marker \"Main restaurant\" - Ground floor", "[map] marker \"2 results\" - Tap to see them");
		assertNoMapLine("café");
	}

	@Test
	public void silentRefreshFetchesTheItemsAgain() {
		open(MAP);
		// The new item is added to the server's data after the map has loaded. The
		// refreshLayerItems URI alone has to fetch it again, because the map screen is not opened
		// anew.
		server.store().section("map").getAsJsonArray("items").add(JsonParser.parseString(
				"{\"id\": \"new\", \"title\": \"New café\", \"latitude\": 46.521, \"longitude\": 6.57, \"floor\": 0, \"layerId\": \"cafes\"}"));
		app.openUrl("pchepvs://map.plugin.valrivik.org/refreshLayerItems");
		assertMap("[map] marker \"New café\" - Ground floor");
	}

	@Test
	public void mapWithoutFloorsShowsItsPlacesAndAsksForNoFloorTile() {
		// a campus without floors: no floor names, so no default floor either
		server.store().section("map").remove("floors");
		open(MAP);
		// Without floors, the marker lines carry no " - floor name" suffix.
		assertMap("[map] marker \"Library café\"", "[map] marker \"Roof café\"");
		// The whole list of map lines is the failure message, so a failing run shows what was
		// drawn.
		assertFalse(mapLines().toString(), mapLines().stream().anyMatch(l -> l.contains("the tile URL fails")));
	}

	@Test
	public void placeFoundOnAnotherFloorLeavesNoMarkerOfThatFloorBehind() throws Exception {
		open(MAP);
		click(R.id.map_2_searchview_wrapper);
		// "room" matches only Room BC 410, which is on floor 1, so picking it switches floors.
		type("room");
		assertTrue(app.tap("Room BC 410"));
		assertShows("Level 1");
		// back on the ground floor, the markers of Level 1 went with it
		click(R.id.map_2_toolbar_floor_down);
		assertShows("Ground floor");
		assertMap("[map] marker \"Library café\" - Ground floor");
		assertNoMapLine("Roof café");
	}

	private MapHost.ShadowGoogleMap map() {
		return MapHost.map(app.current());
	}

	// Fails with the title as the message when no marker has it. Otherwise it returns the marker's
	// shadow, whose recorded options hold the icon.
	private MapHost.ShadowMarker marker(String title) {
		Marker marker = map().marker(title);
		assertNotNull(title, marker);
		return org.robolectric.shadow.api.Shadow.extract(marker);
	}

	private List<String> mapLines() {
		return MapHost.describe(app.current());
	}

	// A subset check: the order of the lines and any extra lines do not matter.
	private void assertMap(String... lines) {
		List<String> shown = mapLines();
		assertTrue(shown.toString(), shown.containsAll(List.of(lines)));
	}

	// Only marker lines are searched, and `part` may be any substring of the title, so "café"
	// rules out every café marker.
	private void assertNoMapLine(String part) {
		List<String> shown = mapLines();
		assertFalse(shown.toString(), shown.stream().anyMatch(l -> l.startsWith("[map] marker") && l.contains(part)));
	}

	private void assertShows(String... texts) {
		List<String> shown = app.visibleTexts();
		assertTrue(shown.toString(), shown.containsAll(List.of(texts)));
	}

	// An exact match on the whole text, unlike the substring checks on map lines.
	private void assertNotShown(String text) {
		List<String> shown = app.visibleTexts();
		assertFalse(shown.toString(), shown.contains(text));
	}

	// Every click is followed by `settle`, so the work posted by the click handler has run before
	// the next assertion.
	private void click(int id) {
		app.current().findViewById(id).performClick();
		app.settle();
	}

	/** Types into the search field, then waits out its debounce. */
	private void type(String text) throws InterruptedException {
		// The field is found by the text of `R.string.map_search`, so it keeps working if the
		// layout changes but not if that string does.
		assertTrue(app.type(RuntimeEnvironment.getApplication().getString(R.string.map_search), text));
		// A real sleep of 600 ms, since the search waits out its debounce on the wall clock; it
		// must stay longer than that debounce.
		Thread.sleep(600);
		app.settle();
	}

	/** Taps the item of the list dialog shown. */
	private void tapListItem(String text) {
		// Requires a dialog and a shown row with exactly this text. `findText` returns null
		// otherwise, and the next line fails.
		View item = findText(app.shownDialog().getWindow().getDecorView(), text);
		ListView list = (ListView) item.getParent();
		// The child index is used as the adapter position, which holds while the list is scrolled
		// to its top.
		list.performItemClick(item, list.indexOfChild(item), 0);
		app.settle();
	}

	/** Clicks the view with that id in the row (of the dialog shown, else of the screen) showing that text. */
	private void clickInRow(String text, int id) {
		// A shown dialog takes precedence over the activity, so rows inside dialogs are found
		// first.
		View root = app.shownDialog() != null ? app.shownDialog().getWindow().getDecorView() : app.current().getWindow().getDecorView();
		View view = findText(root, text);
		// Climbs from the matched text to the first ancestor that contains the id. The loop has no
		// other stop, so the row must hold such a view.
		while (view.findViewById(id) == null) {
			view = (View) view.getParent();
		}
		view.findViewById(id).performClick();
		app.settle();
	}

	private static View findText(View view, String text) {
		// A depth-first search in child order that returns the first shown `TextView` whose whole
		// text equals `text`, or null.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Whether the layer tree's title bar offers Reset. */
	private boolean resetShown() {
		// Reset is item 0 of the menu of the first `MaterialToolbar` in the dialog; a dialog must
		// be shown.
		MaterialToolbar bar = AppDriver.find(app.shownDialog().getWindow().getDecorView(), MaterialToolbar.class);
		return bar.getMenu().getItem(0).isVisible();
	}
}
