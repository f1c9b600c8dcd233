/*
 * Exercises the transport plugin's main screen and its favourite-stations editor through
 * AppDriver, against the server rule started on DATA before each test. Favourites start as the
 * four defaultStations. The editor removes rows after a confirmation, refuses to go below two, and
 * shows Reset once the list differs from the default. Added favourites and the chosen departure
 * are checked again by opening the screen a second time. Trips are built from the connections.
 */
package org.valrivik.plugin.transport.android;

import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.valrivik.platform.android.core.GenericActivity;
import org.valrivik.plugin.transport.R;
import org.valrivik.stubs.host.AppDriver;
import org.valrivik.stubs.host.StandInServer;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.valrivik.stubs.host.ScreenAssertions.assertNotShown;
import static org.valrivik.stubs.host.ScreenAssertions.assertShows;

/**
 * The transport plugin's jobs, each reached from the transport URI opened through the app's
 * router, against the stand-in server on the data below (lines leave every minute, so trips take
 * fixed times whenever the test runs).
 */
@RunWith(RobolectricTestRunner.class)
public class TransportTest {
	private static final String URI = "pchepvs://transport.plugin.valrivik.org/main";
	/**
	 * Central Station to Old Town is M1 for 12 minutes plus Bus 7 for 14 minutes, 26 minutes with
	 * one change. Stadium has no connection. Airport is not a default favourite and is linked only
	 * to Central.
	 */
	private static final String DATA = """
			{"transport": {
			  "stations": [{"id": "central", "name": "Central Station"}, {"id": "campus", "name": "University"},
			   {"id": "oldtown", "name": "Old Town"}, {"id": "airport", "name": "Airport"}, {"id": "stadium", "name": "Stadium"}],
			  "defaultStations": ["central", "campus", "oldtown", "stadium"],
			  "connections": [
			   {"from": "central", "to": "campus", "line": "M1", "every": 1, "minutes": 12},
			   {"from": "campus", "to": "oldtown", "line": "Bus 7", "every": 1, "minutes": 14},
			   {"from": "airport", "to": "central", "line": "IR", "every": 1, "minutes": 18}]}}
			""";

	@Rule
	public StandInServer server = new StandInServer();

	@Before
	public void startServer() throws Exception {
		server.start(DATA);
	}

	private AppDriver openTransport() {
		AppDriver app = server.launchAsReturningUser();
		app.openUrl(URI);
		assertEquals(TransportMainActivity.class, app.current().getClass());
		return app;
	}

	/** The first screen, then its menu's editor. */
	private AppDriver openEditor() {
		AppDriver app = openTransport();
		ArrayList<View> found = new ArrayList<>();
		// The editor icon is found by its content description rather than a shown text; the first
		// match is clicked.
		app.current().getWindow().getDecorView().findViewsWithText(found, "Favourite stations", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		assertFalse("no editor icon in " + app.visibleTexts(), found.isEmpty());
		found.get(0).performClick();
		app.settle();
		assertEquals(GenericActivity.class, app.current().getClass());
		return app;
	}

	@Test
	public void editorRemovesWithConfirmKeepsTwoAndResets() {
		AppDriver app = openEditor();
		assertShows(app, "Central Station", "University", "Old Town", "Stadium");
		assertNotShown(app, "Reset");

		// The first removal is cancelled to show that Cancel keeps the row; Reset stays hidden
		// until the list differs from the defaults.
		delete(app, "Stadium");
		assertShows(app, "Remove Stadium?");
		assertTrue(app.tap("Cancel"));
		assertShows(app, "Stadium");

		delete(app, "Stadium");
		assertTrue(app.tap("OK"));
		delete(app, "Old Town");
		assertTrue(app.tap("OK"));
		assertNotShown(app, "Stadium");
		assertShows(app, "Reset");

		// two left: refused
		delete(app, "University");
		assertShows(app, "Can't remove this station", "At least two stations must stay displayed.");
		assertTrue(app.tap("OK"));
		assertShows(app, "University");

		// Reset brings back the removed defaults and then hides itself again.
		assertTrue(app.tap("Reset"));
		assertShows(app, "Old Town", "Stadium");
		assertNotShown(app, "Reset");
	}

	@Test
	public void searchAddsStationKeptAcrossRestarts() {
		AppDriver app = openEditor();
		assertTrue(app.current().findViewById(R.id.transport_2_stations_add).performClick());
		app.settle();
		// Typing "air" filters the stations: Airport shows and University does not.
		assertTrue(app.type("Station name", "air"));
		assertShows(app, "Airport");
		assertNotShown(app, "University");

		assertTrue(app.tap("Airport"));
		assertShows(app, "Favourite stations", "Airport", "Reset");

		// Opening the main screen again, not reading the editor, shows that Airport was kept.
		app = openTransport();
		assertShows(app, "Airport");
	}

	@Test
	public void stationTapShowsTripsAndTheirItinerary() {
		AppDriver app = openTransport();
		// Central Station is the first favourite and so the departure, marked "(first station)".
		assertShows(app, "From", "Central Station", "(first station)", "University", "Old Town");
		assertTrue(app.tap("Old Town"));
		assertEquals(GenericActivity.class, app.current().getClass());
		assertShows(app, "Trips", "Central Station → Old Town", "1 change", "M1");
		List<String> rows = new ArrayList<>();
		for (String text : app.visibleTexts()) {
			// Three trips of 26 minutes are expected; each one's row ends with its duration.
			if (text.endsWith("(26 min)")) {
				rows.add(text);
			}
		}
		assertEquals(app.visibleTexts().toString(), 3, rows.size());

		assertTrue(app.tap(rows.get(0)));
		assertShows(app, "Central Station → Old Town", "M1", "Bus 7");
		List<String> texts = app.visibleTexts();
		// Stops are matched by their ending, since the station name follows other text in the row.
		assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.endsWith(" University")));
		assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.endsWith(" Old Town")));
	}

	@Test
	public void unreachableStationShowsNoTrip() {
		AppDriver app = openTransport();
		assertTrue(app.tap("Stadium"));
		// With no trip the app stays on TransportMainActivity instead of opening the trips screen.
		assertEquals(TransportMainActivity.class, app.current().getClass());
		assertShows(app, "No trip found from Central Station to Stadium.");
	}

	@Test
	public void departureStoredThenClearedByItsRemoval() {
		AppDriver app = openTransport();
		assertTrue(app.tap("Change"));
		assertTrue(app.tap("University"));
		assertEquals("University", departure(app));
		assertNotShown(app, "(first station)");

		app = openTransport();
		assertEquals("University", departure(app));
		assertTrue(app.tap("Central Station"));
		// The reverse trip is shown as Direct, though the M1 connection is listed from central to
		// campus.
		assertShows(app, "University → Central Station", "Direct");

		app = openEditor();
		// Removing University from the favourites also clears it as departure, which falls back to
		// the first favourite.
		delete(app, "University");
		assertTrue(app.tap("OK"));
		app = openTransport();
		assertEquals("Central Station", departure(app));
		assertShows(app, "(first station)");
	}

	@Test
	public void serverErrorShownThenRetried() {
		// Only the next transport call answers 500, so the first load fails and Retry succeeds.
		server.failNext("transport", 500);
		AppDriver app = openTransport();
		assertShows(app, "Something went wrong. Please try again.");
		assertTrue(app.tap("Retry"));
		assertShows(app, "Central Station", "University");
	}

	private static String departure(AppDriver app) {
		return ((TextView) app.current().findViewById(R.id.transport_2_departure_station)).getText().toString();
	}

	/** Taps the remove button of the editor's row showing that station. */
	private static void delete(AppDriver app, String station) {
		ArrayList<View> found = new ArrayList<>();
		// The station's name may show elsewhere, so only a match with the row's name id is used.
		// Its remove button is then looked up in that row.
		app.current().getWindow().getDecorView().findViewsWithText(found, station, View.FIND_VIEWS_WITH_TEXT);
		for (View name : found) {
			if (name.getId() == R.id.transport_2_station_name) {
				((View) name.getParent()).findViewById(R.id.transport_2_station_delete).performClick();
				app.settle();
				return;
			}
		}
		// No such row fails the test and lists the texts shown.
		throw new AssertionError("no row " + station + " in " + app.visibleTexts());
	}
}
