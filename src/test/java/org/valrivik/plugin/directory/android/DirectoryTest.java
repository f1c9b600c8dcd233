/*
 * Robolectric tests that drive the directory plugin as a user would. Each test launches the app
 * through the server rule, opens a directory URI, types and taps through AppDriver, then checks
 * the screen, the entries held by the results list, the intents sent outside the app and the
 * server's request log. The server starts from DATA before each test; tests that need other data
 * edit its store through directory(), and later requests see the edit. listed and scrollToEnd read
 * the current screen's RecyclerView, so rows scrolled out of view still count.
 */
package org.valrivik.plugin.directory.android;

import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.javatuples.Pair;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.valrivik.platform.android.core.GenericPopupActivity;
import org.valrivik.platform.android.ui.RecyclerAdapter;
import org.valrivik.plugin.directory.R;
import org.valrivik.plugin.directory.thrift.DirectoryEntry;
import org.valrivik.stubs.host.AppDriver;
import org.valrivik.stubs.host.StandInServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.valrivik.stubs.host.ScreenAssertions.assertNotShown;
import static org.valrivik.stubs.host.ScreenAssertions.assertShows;

/**
 * The directory plugin's jobs, each reached as a user reaches it (a directory URI opened through the
 * app's router, then taps), against the stand-in server on the data below: a directory of people
 * with a pinned entry, and a directory of rooms without pinned items, paged 8 by 8.
 */
@RunWith(RobolectricTestRunner.class)
public class DirectoryTest {
	/**
	 * dirId picks the directory of DATA to open; the recents test appends a q parameter to ROOMS.
	 */
	private static final String PEOPLE = "pchepvs://directory.plugin.valrivik.org/search?dirId=people";
	private static final String ROOMS = "pchepvs://directory.plugin.valrivik.org/search?dirId=rooms";
	/**
	 * %s takes the ten room entries from rooms(), so a search for "room" fills two pages of 8:
	 * Room 1 to 8, then Room 9 and 10. A person's second line joins title and organization, so Ada
	 * shows "Professor • Computing" and Grace, who has no title, shows only "Computing". Only Ada
	 * has a picture and details, so the person-page tests open her.
	 */
	private static final String DATA = """
			{"directory": {
			  "directories": [
			   {"id": "people", "title": "People", "placeholder": "Search people", "pageSize": 5,
			    "pinnedSectionTitle": "Services", "pinned": ["helpdesk"],
			    "buttons": [{"title": "Help", "url": "https://help.example.org/directory"}],
			    "entries": [{"id": "helpdesk", "title": "Help desk", "subtitle": "IT services", "url": "https://help.example.org"}],
			    "people": true},
			   {"id": "rooms", "title": "Rooms", "placeholder": "Search rooms", "thumbnailStyle": "NONE", "pageSize": 8, "entries": [%s]}],
			  "people": [
			   {"id": "ada", "firstName": "Ada", "lastName": "Lovelace", "title": "Professor", "organization": "Computing",
			    "picture": {"SMALL": "ada.png", "LARGE": "ada.png", "FULL": "ada-full.png"},
			    "details": [
			     {"type": "Office hours", "fields": [{"value": "Monday 10:00"}]},
			     {"type": "#PHONE", "fields": [{"label": "Office", "value": "+41 21 000 00 01"}, {"label": "Mobile", "value": "+41 79 000 00 02"}]},
			     {"type": "#EMAIL", "fields": [{"value": "ada@example.org"}]},
			     {"type": "#WEBSITE", "fields": [{"value": "ada.example.org"}]},
			     {"type": "#ADDRESS", "fields": [{"value": "Building A 101", "overrideLink": "https://maps.example.org/?q=A101"}]},
			     {"type": "#JOB", "fields": [{"label": "Professor", "value": "Computing"}]}]},
			   {"id": "alan", "firstName": "Alan", "lastName": "Turing", "title": "Lecturer", "organization": "Mathematics", "details": []},
			   {"id": "grace", "firstName": "Grace", "lastName": "Hopper", "organization": "Computing", "details": []}]}}
			""".formatted(rooms());

	/**
	 * JUnit makes a new test instance for each test, so each test gets its own server and store
	 * edits do not carry over.
	 */
	@Rule
	public StandInServer server = new StandInServer();

	@Before
	public void startServer() throws Exception {
		// The files are copied before start, under the names in Ada's picture map. The FULL one
		// comes from another source file, so the byte check in
		// fullSizePictureIsDownloadedAndOpened shows that the FULL size was fetched.
		Files.copy(new File("stubs/server/data/directory.png").toPath(), server.file("ada.png").toPath());
		Files.copy(new File("stubs/server/data/camipro.png").toPath(), server.file("ada-full.png").toPath());
		server.start(DATA);
	}

	@Test
	public void searchShowsConfigAndPinnedItemsThenResultsAndOpensOne() {
		AppDriver app = server.launchAsReturningUser();
		app.openUrl(PEOPLE);
		assertEquals(DirectoryMainActivity.class, app.current().getClass());
		assertShows(app, "People", "Help", "Services", "Help desk", "IT services");
		assertEquals("Search people", searchField(app).getHint().toString());

		// "computing" matches the organization of Ada and Grace but not Alan's "Mathematics"; once
		// results show, the pinned section is gone.
		assertTrue(app.type("Search people", "computing"));
		assertShows(app, "Ada Lovelace", "Professor • Computing", "Grace Hopper", "Computing");
		assertNotShown(app, "Alan Turing");
		assertNotShown(app, "Services");
		assertTrue(server.calls().contains("raw-directory?action=get_thumbnail&id=ada&size=SMALL"));

		assertTrue(app.tap("Grace Hopper"));
		assertEquals(DirectoryMainActivity.class, app.current().getClass());
		assertShows(app, "Grace Hopper", "Computing");

		app.back();
		assertTrue(app.tap("Help"));
		assertEquals("https://help.example.org/directory", app.lastOpened());
	}

	/**
	 * A screen 1000dp high lays out Ada's whole page at once, so visibleTexts holds every group.
	 */
	@Test
	@Config(qualifiers = "h1000dp")
	public void personPageListsGroupsOpensLinksCopiesAndAddsContact() throws Exception {
		AppDriver app = openAda();
		List<String> texts = app.visibleTexts();
		// Starting the sublist at the name skips the texts above it. The #-typed groups show their
		// fields without a type heading, each label before its value. The "Office hours" group,
		// first in the data, comes last with its type as heading.
		assertEquals(List.of("Ada Lovelace", "Professor • Computing", "Office", "+41 21 000 00 01", "Mobile", "+41 79 000 00 02",
				"ada@example.org", "ada.example.org", "Building A 101", "Professor", "Computing", "Office hours", "Monday 10:00"),
				texts.subList(texts.indexOf("Ada Lovelace"), texts.size()));

		assertTrue(app.tap("+41 79 000 00 02"));
		assertEquals("tel:+41 79 000 00 02", app.lastOpened());
		assertTrue(app.tap("ada@example.org"));
		assertEquals("mailto:ada@example.org", app.lastOpened());
		assertTrue(app.tap("ada.example.org"));
		assertEquals("http://ada.example.org", app.lastOpened());
		assertTrue(app.tap("Building A 101"));
		assertEquals("https://maps.example.org/?q=A101", app.lastOpened());

		assertTrue(app.longTap("ada@example.org"));
		tapInPopup(app, "Copy to clipboard");
		assertEquals("ada@example.org", ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
				.getPrimaryClip().getItemAt(0).getText().toString());

		// The insert intent is the last one sent outside. Its name, company and job title come
		// from Ada's name, organization and title, and her details travel as six rows in the DATA
		// extra.
		assertTrue(app.tap("Add to contacts"));
		Intent contact = app.outside().get(app.outside().size() - 1);
		assertEquals(Intent.ACTION_INSERT, contact.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, contact.getData());
		assertEquals("Ada Lovelace", contact.getStringExtra(ContactsContract.Intents.Insert.NAME));
		assertEquals("Computing", contact.getStringExtra(ContactsContract.Intents.Insert.COMPANY));
		assertEquals("Professor", contact.getStringExtra(ContactsContract.Intents.Insert.JOB_TITLE));
		assertEquals(6, contact.getParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA).size());
	}

	@Test
	public void addedContactKeepsEachPhoneNumbersLabel() {
		AppDriver app = openAda();
		assertTrue(app.tap("Add to contacts"));
		Intent contact = app.outside().get(app.outside().size() - 1);
		ArrayList<ContentValues> rows = contact.getParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA);
		// "Office" is not an Android phone type, so the row uses TYPE_CUSTOM, the Contacts type
		// whose text is read from LABEL.
		ContentValues office = rows.stream().filter(r -> "+41 21 000 00 01".equals(r.getAsString(Phone.NUMBER))).findFirst().orElseThrow();
		assertEquals(Phone.TYPE_CUSTOM, (int) office.getAsInteger(Phone.TYPE));
		assertEquals("Office", office.getAsString(Phone.LABEL));
	}

	@Test
	public void fullSizePictureIsDownloadedAndOpened() throws Exception {
		AppDriver app = openAda();
		click(app, R.id.directory_2_person_details_picture_card);
		assertTrue(server.calls().contains("raw-directory?action=get_thumbnail&id=ada&size=FULL"));
		assertFalse(app.current() instanceof GenericPopupActivity);
		Intent view = app.outside().get(app.outside().size() - 1);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("image/*", view.getType());
		assertEquals("org.valrivik.pchepvs.directory_files_provider", view.getData().getAuthority());
		assertArrayEquals(Files.readAllBytes(server.file("ada-full.png").toPath()),
				Files.readAllBytes(new File(DirectoryMainWorker.getLocalPath(app.current(), false)).toPath()));
	}

	@Test
	public void failedPictureDownloadIsCancelled() {
		AppDriver app = openAda();
		int opened = app.outside().size();
		// After failNext the download does not finish, so the progress popup stays. Cancel returns
		// to the person page, and outside() keeps the size counted before, so no viewer was
		// opened.
		server.failNext("directory", 500);
		click(app, R.id.directory_2_person_details_picture_card);
		assertTrue(app.current() instanceof GenericPopupActivity);
		assertShows(app, "Downloading the picture…");
		assertTrue(app.tap("Cancel"));
		assertEquals(DirectoryMainActivity.class, app.current().getClass());
		assertEquals(opened, app.outside().size());
	}

	@Test
	public void silentRefreshReloadsTheShownDirectoryOnly() {
		AppDriver app = server.launchAsReturningUser();
		app.openUrl(PEOPLE);
		// The title changes only in the server's store, so "Staff" can show only after a refresh
		// reloads the people directory; refreshing rooms leaves the shown page as it was.
		directory("people").addProperty("title", "Staff");

		app.openUrl("pchepvs://directory.plugin.valrivik.org/refreshDirectory?dirId=rooms");
		assertShows(app, "People");
		app.openUrl("pchepvs://directory.plugin.valrivik.org/refreshDirectory?dirId=people");
		assertShows(app, "Staff", "Help desk");
		assertNotShown(app, "People");
	}

	@Test
	public void nextPagesFollowTheCookieAndAFailedOneOffersLoadMore() {
		AppDriver app = server.launchAsReturningUser();
		app.openUrl(ROOMS);
		assertTrue(app.type("Search rooms", "room"));
		assertEquals(rooms(1, 8), listed(app));

		server.failNext("directory.searchGenericDirectory", 500);
		// Scrolling to the last row asks for the next page, which fails. Load more asks again and
		// adds Room 9 and 10, and with no page left the button is gone.
		scrollToEnd(app);
		assertShows(app, "Something went wrong. Please try again.");
		assertTrue(app.tap("Load more"));
		assertEquals(rooms(1, 10), listed(app));
		assertNotShown(app, "Load more");
	}

	@Test
	public void searchOfSeveralPagesListsEachMatchOnceAfterComingBack() {
		// Set before launch, a page size of 1 puts Ada and Grace on separate pages, so scrollToEnd
		// loads the second one.
		directory("people").addProperty("pageSize", 1);
		AppDriver app = server.launchAsReturningUser();
		app.openUrl(PEOPLE);
		assertTrue(app.type("Search people", "computing"));
		scrollToEnd(app);
		assertEquals(List.of("Ada Lovelace", "Grace Hopper"), listed(app));

		assertTrue(app.tap("Grace Hopper"));
		app.back();
		// Coming back from Grace and typing the same query again must not list either person
		// twice.
		assertEquals(List.of("Ada Lovelace", "Grace Hopper"), listed(app));
		assertTrue(app.type("Search people", "computing"));
		assertEquals(List.of("Ada Lovelace", "Grace Hopper"), listed(app));
	}

	@Test
	public void emptyResultSaysSoAndAFailedFirstPageOffersRetry() {
		AppDriver app = server.launchAsReturningUser();
		app.openUrl(ROOMS);
		assertTrue(app.type("Search rooms", "cellar"));
		assertShows(app, "No results found");

		server.failNext("directory.searchGenericDirectory", 500);
		// The failed first page offers Retry; "room 1" then matches both Room 1 and Room 10.
		assertTrue(app.type("Search rooms", "room 1"));
		assertShows(app, "Something went wrong. Please try again.");
		assertTrue(app.tap("Retry"));
		assertEquals(List.of("Room 1", "Room 10"), listed(app));
	}

	@Test
	public void staleCookieRestartsTheSearchFromTheFirstPage() {
		AppDriver app = server.launchAsReturningUser();
		app.openUrl(ROOMS);
		assertTrue(app.type("Search rooms", "room"));
		assertEquals(rooms(1, 8), listed(app));

		// Renaming Room 1 after the first page has loaded changes the directory. The next page
		// then starts over, so the first eight titles held are the first page again, with the new
		// name in front.
		directory("rooms").getAsJsonArray("entries").get(0).getAsJsonObject().addProperty("title", "Room 1 (new)");
		scrollToEnd(app);
		List<String> expected = rooms(1, 8);
		expected.set(0, "Room 1 (new)");
		assertEquals(expected, listed(app).subList(0, 8));
	}

	@Test
	public void recentsAreKeptAcrossRestartsRemovedAndNotWrittenWithAFixedQuery() {
		AppDriver app = server.launchAsReturningUser();
		app.openUrl(ROOMS);
		assertTrue(app.type("Search rooms", "room 3"));
		assertTrue(app.tap("Room 3"));
		assertEquals("https://rooms.example.org/3", app.lastOpened());
		assertTrue(app.type("Search rooms", "room 4"));
		assertTrue(app.tap("Room 4"));
		// The q parameter sets the query in advance and disables the search field. Room 5, opened
		// from this page, is not kept, as the list after the next launch shows.
		app.openUrl(ROOMS + "&q=room%205");
		assertShows(app, "Room 5");
		assertFalse(searchField(app).isEnabled());
		assertTrue(app.tap("Room 5"));

		app = server.launchAsReturningUser();
		app.openUrl(ROOMS);
		assertShows(app, "Recent", "Clear all");
		assertEquals(List.of("Room 4", "Room 3"), listed(app));

		RecyclerView list = AppDriver.find(app.current().getWindow().getDecorView(), RecyclerView.class);
		// Position 1 holds Room 4. Position 0 holds a row without an entry, which listed skips,
		// and removing position 1 leaves Room 3.
		list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.directory_2_search_title_remove).performClick();
		app.settle();
		assertEquals(List.of("Room 3"), listed(app));
		assertTrue(app.tap("Clear all"));
		assertEquals(List.of(), listed(app));

		app = server.launchAsReturningUser();
		app.openUrl(ROOMS);
		assertNotShown(app, "Clear all");
	}

	private AppDriver openAda() {
		AppDriver app = server.launchAsReturningUser();
		app.openUrl(PEOPLE);
		assertTrue(app.type("Search people", "lovelace"));
		assertTrue(app.tap("Ada Lovelace"));
		return app;
	}

	/**
	 * Returns the live object in the server's store, so edits to it reach later responses; fails
	 * with the id when no directory matches.
	 */
	private JsonObject directory(String id) {
		for (var d : server.store().section("directory").getAsJsonArray("directories")) {
			if (id.equals(d.getAsJsonObject().get("id").getAsString())) {
				return d.getAsJsonObject();
			}
		}
		throw new AssertionError(id);
	}

	/**
	 * Builds ten entries, r1 to r10, titled "Room 1" to "Room 10", each url ending in its number.
	 * They are joined by commas to sit inside the rooms entries array.
	 */
	private static String rooms() {
		List<String> rooms = new ArrayList<>();
		for (int i = 1; i <= 10; i++) {
			rooms.add("{\"id\": \"r" + i + "\", \"title\": \"Room " + i + "\", \"url\": \"https://rooms.example.org/" + i + "\"}");
		}
		return String.join(", ", rooms);
	}

	/**
	 * Gives the titles from "Room from" to "Room to", both ends included, so rooms(1, 8) has
	 * eight. staleCookieRestartsTheSearchFromTheFirstPage sets the first one, which needs this
	 * mutable list.
	 */
	private static List<String> rooms(int from, int to) {
		List<String> rooms = new ArrayList<>();
		for (int i = from; i <= to; i++) {
			rooms.add("Room " + i);
		}
		return rooms;
	}

	/** The titles of the entries the list holds (shown or scrolled away). */
	@SuppressWarnings("unchecked")
	private static List<String> listed(AppDriver app) {
		RecyclerView list = AppDriver.find(app.current().getWindow().getDecorView(), RecyclerView.class);
		List<String> titles = new ArrayList<>();
		// Rows whose entry is null are not results and are skipped.
		for (Pair<Integer, DirectoryEntry> item : ((RecyclerAdapter<Pair<Integer, DirectoryEntry>>) list.getAdapter()).getItems()) {
			if (item.getValue1() != null) {
				titles.add(item.getValue1().title);
			}
		}
		return titles;
	}

	private static void scrollToEnd(AppDriver app) {
		RecyclerView list = AppDriver.find(app.current().getWindow().getDecorView(), RecyclerView.class);
		list.scrollToPosition(list.getAdapter().getItemCount() - 1);
		app.settle();
	}

	private static EditText searchField(AppDriver app) {
		return app.current().findViewById(R.id.sdk_search_bar_input_text);
	}

	private static void click(AppDriver app, int id) {
		assertTrue(app.current().findViewById(id).performClick());
		app.settle();
	}

	/** Taps a toolbar icon, known by its description (the menu item's title). */

	/** Taps an item of the pop-up menu shown. */
	private static void tapInPopup(AppDriver app, String text) {
		// Robolectric keeps the last pop-up window the app showed.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue("no pop-up menu", popup != null && popup.isShowing());
		ListView menu = AppDriver.find(popup.getContentView(), ListView.class);
		for (int i = 0; i < menu.getChildCount(); i++) {
			ArrayList<View> found = new ArrayList<>();
			// Each row is searched for a view whose text contains the given text, ignoring case,
			// and the first such row is clicked.
			menu.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
			if (!found.isEmpty()) {
				menu.performItemClick(menu.getChildAt(i), i, 0);
				app.settle();
				return;
			}
		}
		throw new AssertionError("no " + text + " in the pop-up menu");
	}
}
