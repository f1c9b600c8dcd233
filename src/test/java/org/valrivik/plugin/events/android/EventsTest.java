/*
 * Robolectric tests of the events plugin. Each test opens a pool or item URI in a fresh launch of
 * the app, taps through AppDriver, and checks the shown tab's texts, the server's call log and
 * store, and the URLs or intents opened. DATA gives three pools and four items. Tests edit the
 * server's store through pool, item and reminders, and read back what the app wrote there. Since
 * open launches the app anew each time, whatever a later open still shows, such as a ticket or a
 * saved pool, was kept by the app across launches.
 */
package org.valrivik.plugin.events.android;

import android.Manifest;
import android.app.NotificationManager;
import android.content.pm.PackageManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.valrivik.platform.android.core.GenericActivity;
import org.valrivik.platform.android.core.GlobalContext;
import org.valrivik.plugin.events.R;
import org.valrivik.stubs.host.AppDriver;
import org.valrivik.stubs.host.StandInServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.valrivik.stubs.host.ScreenAssertions.assertNotShown;
import static org.valrivik.stubs.host.ScreenAssertions.assertShows;

/**
 * The events plugin's jobs, each reached through an events URI opened by the app's router (as a
 * home entry, a link or a notification opens it), against the stand-in server on the data below.
 */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {
	/**
	 * The id goes at the end; some tests append more parameters with &, such as categId or
	 * userTicket.
	 */
	private static final String POOL = "pchepvs://events.plugin.valrivik.org/showEventPool?eventPoolId=";
	private static final String ITEM = "pchepvs://events.plugin.valrivik.org/showEventItem?eventItemId=";
	/**
	 * The campus pool and the concert item carry this URL as contextMenuUrl. Tapping ⋮ opens it
	 * unchanged, and both screens offer its "Add to calendar" option.
	 */
	private static final String MENU = "https://example.org/menu?json=%7B'TITLE':'More','OPTIONS':[%7B'TEXT':'Add%20to%20calendar','URL':'https://example.org/calendar'%7D]%7D";
	/**
	 * Each MENU in the text is replaced by the URL above. Campus lists concert, lecture and jazz
	 * in that order with pageSize 2, so it loads concert and lecture, then jazz, then an empty
	 * page that ends paging. Jazz has an overrideLink, so its card opens a URL, and gala carries
	 * the same ticket as the members pool.
	 */
	private static final String DATA = """
			{"events": {
			  "pools": [
			   {"id": "campus", "title": "Campus events", "noResultText": "Nothing planned", "pageSize": 2,
			    "categories": [{"id": "all", "value": "All"}, {"id": "music", "value": "Music"}, {"id": "favs", "value": "Favourites", "favorites": true}],
			    "tagsButtonText": "Filter",
			    "tags": [{"id": "free", "value": "Free entry", "moreInfoUrl": "https://example.org/free"},
			             {"id": "place", "value": "Place", "children": [{"id": "hall", "value": "Main hall"}, {"id": "a1", "value": "Room A1"}]}],
			    "allowReordering": true, "contextMenuUrl": "MENU",
			    "children": ["concert", "lecture", "jazz"]},
			   {"id": "talks", "title": "Talks", "subtitle": "Every week", "noResultText": "Nothing planned", "hideSearchBar": true,
			    "thumbnailId": "lecture", "searchUrl": "https://example.org/search", "tagsButtonText": "Topics", "tagsButtonOverrideLink": "https://example.org/topics"},
			   {"id": "members", "title": "Members only", "ticket": "member-2026", "children": ["gala"],
			    "childrenConfig": {"thumbnailStyle": "FILL_VIEW", "minWidth": 150}}],
			  "items": [
			   {"id": "concert", "title": "Spring concert", "subtitle": "Main hall", "barTitle": "Concert", "categoryIds": ["all", "music"],
			    "tagIds": ["hall"], "thumbnailId": "concert", "pictureId": "concert", "thumbnailConfig": {"thumbnailStyle": "CIRCLE_LEFT"},
			    "details": [{"sectionTitle": "When", "links": [{"text": "Friday 20:00"}]},
			                {"sectionTitle": "Where", "links": [{"text": "Main hall, building B", "url": "https://example.org/map"}]}],
			    "htmlBody": "<p>Orchestra and choir</p>", "childPools": ["talks"], "childrenConfig": {"thumbnailStyle": "CIRCLE_TOP"}, "contextMenuUrl": "MENU",
			    "allowMarkFavorite": true, "reminderLimitInSeconds": 2419200},
			   {"id": "lecture", "title": "Open lecture", "subtitle": "Room A1", "categoryIds": ["all"], "tagIds": ["free", "a1"],
			    "allowMarkFavorite": true, "reminderLimitInSeconds": 2419200},
			   {"id": "jazz", "title": "Jazz night", "searchable": "saxophone quartet", "categoryIds": ["all", "music"],
			    "overrideLink": "https://example.org/jazz"},
			   {"id": "gala", "title": "Members gala", "thumbnailId": "concert", "ticket": "member-2026"}]}}
			""".replace("MENU", MENU);

	@Rule
	public StandInServer server = new StandInServer();

	@Before
	public void startServer() throws Exception {
		server.start(DATA);
	}

	/**
	 * Each call is a new launch, so only state the app keeps across launches carries over between
	 * calls.
	 */
	private AppDriver open(String url) {
		AppDriver app = server.launchAsReturningUser();
		app.openUrl(url);
		return app;
	}

	@Test
	public void poolShowsTabsAndPagesUntilAnEmptyPage() {
		AppDriver app = open(POOL + "campus");
		assertEquals(EventPoolActivity.class, app.current().getClass());
		assertShows(app, "Campus events", "All", "Music", "Favourites");
		// two pages of two, then an empty page ends the paging
		assertPage(app, "Spring concert", "Main hall", "Open lecture", "Room A1", "Jazz night");
		// Once the empty page has come, another settle sends no request, and the call count stays
		// the same.
		app.settle();
		int calls = server.calls().size();
		app.settle();
		assertEquals(calls, server.calls().size());

		// Concert and jazz are in the music category but lecture is not; no item is a favourite
		// yet, so Favourites shows the pool's noResultText.
		assertTrue(app.tap("Music"));
		assertPage(app, "Spring concert", "Main hall", "Jazz night");
		assertTrue(app.tap("Favourites"));
		assertPage(app, "Nothing planned");
	}

	@Test
	public void failedPoolShowsItsCachedCopy() {
		open(POOL + "campus");
		// The first open leaves a saved copy. With events requests failing, the next launch shows
		// that copy along with the notice that it could not refresh.
		server.failNext("events", 500, 10);
		AppDriver app = open(POOL + "campus");
		assertPage(app, "Spring concert", "Main hall", "Open lecture", "Room A1", "Jazz night");
		assertShows(app, "Could not refresh. Showing the last saved version.");
	}

	@Test
	public void searchBarFiltersTitlesSubtitlesAndSearchableText() {
		AppDriver app = open(POOL + "campus");
		// "saxophone" matches only jazz's searchable text, which is never shown, and "room"
		// matches lecture's subtitle, Room A1. A search with no match shows the search message
		// rather than the pool's noResultText.
		assertTrue(app.type("Search", "saxophone"));
		assertPage(app, "Jazz night");
		assertTrue(app.type("Search", "room"));
		assertPage(app, "Open lecture", "Room A1");
		assertTrue(app.type("Search", "opera"));
		assertPage(app, "No event matches your search.");
	}

	@Test
	public void searchAndTagsButtonsOpenTheirLinks() {
		// Talks hides the search bar and has no children, so its tab shows noResultText, and its
		// Search and Topics buttons open searchUrl and tagsButtonOverrideLink.
		AppDriver app = open(POOL + "talks");
		assertPage(app, "Nothing planned");
		assertTrue(app.tap("Search"));
		assertEquals("https://example.org/search", app.lastOpened());
		assertTrue(app.tap("Topics"));
		assertEquals("https://example.org/topics", app.lastOpened());
	}

	@Test
	public void tagFilterRoundTrip() {
		AppDriver app = open(POOL + "campus");
		assertTrue(app.tap("Filter"));
		assertNotNull(app.shownDialog());
		// Place has children, so tapping it opens a second dialog. Choosing Room A1 keeps only
		// lecture, whose tags hold a1, and adds the filter banner with its remove action.
		assertTrue(app.tap("Place"));
		assertNotNull(app.shownDialog());
		assertTrue(app.tap("Room A1"));
		assertPage(app, "Filtering by Room A1", "Remove filter", "Open lecture", "Room A1");

		// the group shows the tag chosen under it
		assertTrue(app.tap("Filter"));
		assertShows(app, "Place", "Room A1", "Free entry");
		assertNotNull(app.shownDialog());
		// More information opens the free tag's moreInfoUrl while the dialog stays open.
		assertTrue(app.tap("More information"));
		assertEquals("https://example.org/free", app.lastOpened());
		assertNotNull(app.shownDialog());
		assertTrue(app.tap("OK"));

		assertTrue(app.tap("Remove filter"));
		assertPage(app, "Spring concert", "Main hall", "Open lecture", "Room A1", "Jazz night");
	}

	@Test
	public void cardOpensItsItemOrLinkAndContextButtonItsMenu() {
		AppDriver app = open(POOL + "campus");
		// ⋮ opens the pool's contextMenuUrl and jazz opens its overrideLink. Concert opens in
		// GenericActivity, headed by its barTitle "Concert".
		assertTrue(app.tap("⋮"));
		assertEquals(MENU, app.lastOpened());
		assertTrue(app.tap("Jazz night"));
		assertEquals("https://example.org/jazz", app.lastOpened());
		assertTrue(app.tap("Spring concert"));
		assertEquals(GenericActivity.class, app.current().getClass());
		assertShows(app, "Concert", "Spring concert", "Friday 20:00");
	}

	@Test
	public void dragReordersThePoolOnTheServer() throws Exception {
		AppDriver app = open(POOL + "campus");
		// the whole list shows and its paging has ended, as when a user drags: a page that comes
		// in after the drop draws the held order again
		assertPage(app, "Spring concert", "Main hall", "Open lecture", "Room A1", "Jazz night");
		app.settle();
		// below the spacer and the search bar: drag Open lecture onto Spring concert
		drag(app, 3, 2);
		assertEquals("[\"lecture\",\"concert\",\"jazz\"]", pool("campus").get("children").toString());
		// the dragged tab keeps the new order once the reply is in, also after switching tabs
		assertPage(app, "Open lecture", "Room A1", "Spring concert", "Main hall", "Jazz night");
		assertTrue(app.tap("Music"));
		assertTrue(app.tap("All"));
		assertPage(app, "Open lecture", "Room A1", "Spring concert", "Main hall", "Jazz night");

		// When saving fails, the app shows a toast and the server keeps the earlier order, which
		// the next launch shows.
		server.failNext("events.reorderChildren", 500);
		drag(app, 3, 2);
		assertEquals("The new order could not be saved.", ShadowToast.getTextOfLatestToast());
		assertEquals("[\"lecture\",\"concert\",\"jazz\"]", pool("campus").get("children").toString());

		app = open(POOL + "campus");
		assertPage(app, "Open lecture", "Room A1", "Spring concert", "Main hall", "Jazz night");
	}

	@Test
	public void contextMenusOfPoolAndItem() {
		AppDriver app = open(POOL + "campus");
		assertTrue(app.tap("Add to calendar"));
		assertEquals("https://example.org/calendar", app.lastOpened());

		app = open(ITEM + "concert");
		assertTrue(app.tap("Add to calendar"));
		assertEquals("https://example.org/calendar", app.lastOpened());
	}

	@Test
	public void ticketFromUriIsKeptAcrossRestartsAndSent() {
		// Without a ticket, gala stays hidden. The userTicket parameter shows it, fetches its
		// thumbnail under the concert id, and stores the ticket in GlobalContext.
		AppDriver app = open(POOL + "members");
		assertNotShown(app, "Members gala");

		app = open(POOL + "members&userTicket=member-2026");
		assertPage(app, "Members gala");
		assertTrue(server.calls().contains("raw-events?action=get_event_item_thumbnail&id=concert"));
		assertEquals(Set.of("member-2026"), ((GlobalContext) RuntimeEnvironment.getApplication()).getEventTickets());

		// a new start, without the ticket in the URI
		app = open(POOL + "members");
		assertPage(app, "Members gala");

		// the server takes it back
		JsonObject headers = new JsonObject();
		// With this header naming the ticket in the events data, the next open leaves no tickets
		// at all: getEventTickets returns null, not an empty set.
		headers.addProperty("X-PC-REMOVE-EVENTS-TICKET", "member-2026");
		server.store().section("events").add("headers", headers);
		open(POOL + "members");
		assertNull(((GlobalContext) RuntimeEnvironment.getApplication()).getEventTickets());
	}

	@Test
	public void itemShowsItsDetailsAndOpensLinksAndChildPools() {
		AppDriver app = open(ITEM + "concert");
		assertEquals(EventItemActivity.class, app.current().getClass());
		assertShows(app, "Concert", "Spring concert", "Main hall", "When", "Friday 20:00");
		// Where and the child pool Talks, with its subtitle, sit below the first screen, so the
		// list is scrolled to its end first. The pool thumbnail is asked for by the pool's
		// thumbnailId, lecture.
		scrollDown(app);
		assertShows(app, "Where", "Main hall, building B", "Talks", "Every week");
		assertTrue(server.calls().contains("raw-events?action=get_event_item_picture&id=concert"));
		assertTrue(server.calls().contains("raw-events?action=get_event_pool_thumbnail&id=lecture"));
		assertTrue(app.tap("Main hall, building B"));
		assertEquals("https://example.org/map", app.lastOpened());
		// A child pool opens in GenericActivity, not in EventPoolActivity.
		assertTrue(app.tap("Talks"));
		assertEquals(GenericActivity.class, app.current().getClass());
		assertShows(app, "Talks", "Nothing planned");
	}

	@Test
	public void favouriteIsKeptAndSentWithPoolRequests() {
		AppDriver app = open(ITEM + "lecture");
		assertTrue(app.tap("Mark as favourite"));
		// The toolbar item's title turns into "Remove from favourites", and the Favourites tab,
		// opened through categId=favs, then lists lecture.
		assertNotNull(item(app, org.valrivik.platform.android.R.id.sdk_toolbar, "Remove from favourites"));
		assertShows(app, "Added to favourites", "Add reminder");

		app = open(POOL + "campus&categId=favs");
		assertPage(app, "Open lecture", "Room A1");
	}

	@Test
	public void reminderChosenBecomesTheDefaultForNextFavourites() {
		AppDriver app = open(ITEM + "lecture");
		assertTrue(app.tap("Mark as favourite"));
		assertTrue(app.tap("Add reminder"));
		assertNotNull(app.shownDialog());
		assertTrue(app.tap("15 minutes"));
		// The reminder is stored under the item id in seconds, so 15 minutes gives 900.
		assertEquals(900, reminders().get("lecture").getAsInt());
		assertShows(app, "Reminder set 15 minutes before the event");

		// the next favourite gets the same reminder at once, with the offer to change it
		app = open(ITEM + "concert");
		assertTrue(app.tap("Mark as favourite"));
		// The next favourite gets 900 at once, and its message offers Change.
		assertEquals(900, reminders().get("concert").getAsInt());
		assertShows(app, "Reminder set 15 minutes before the event", "Change");

		// unmarking offers to remove it
		assertTrue(app.tap("Remove from favourites"));
		assertTrue(app.tap("Remove reminder"));
		// Remove reminder deletes the item's key from reminders.
		assertFalse(reminders().has("concert"));
		assertShows(app, "Reminder removed");
	}

	@Test
	public void reminderWaitsForTheNotificationPermission() {
		AppDriver app = open(ITEM + "lecture");
		NotificationManager notifications = app.current().getSystemService(NotificationManager.class);
		// With notifications off, choosing a time writes no reminders section; the app asks for
		// POST_NOTIFICATIONS instead.
		shadowOf(notifications).setNotificationsEnabled(false);
		assertTrue(app.tap("Mark as favourite"));
		assertTrue(app.tap("Add reminder"));
		assertNotNull(app.shownDialog());
		assertTrue(app.tap("15 minutes"));
		assertFalse(server.store().section("events").has("reminders"));

		ShadowActivity.PermissionsRequest request = shadowOf(app.current()).getLastRequestedPermission();
		assertEquals(List.of(Manifest.permission.POST_NOTIFICATIONS), List.of(request.requestedPermissions));
		shadowOf(notifications).setNotificationsEnabled(true);
		// The test answers the recorded request itself, after turning notifications on; only then
		// is the 900-second reminder written.
		app.current().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
		app.settle();
		assertEquals(900, reminders().get("lecture").getAsInt());
	}

	@Test
	public void silentRefreshReloadsPoolAndItem() {
		AppDriver app = open(POOL + "campus");
		// The store edits change only the server's data, and the refresh URIs make the open pool
		// and item reload and show the new titles.
		item("concert").addProperty("title", "Summer concert");
		app.openUrl("pchepvs://events.plugin.valrivik.org/refreshEventPool?eventPoolId=campus");
		assertPage(app, "Summer concert", "Main hall", "Open lecture", "Room A1", "Jazz night");

		app = open(ITEM + "lecture");
		item("lecture").addProperty("title", "Closing lecture");
		app.openUrl("pchepvs://events.plugin.valrivik.org/refreshEventItem?eventItemId=lecture");
		assertShows(app, "Closing lecture");
	}

	private JsonObject pool(String id) {
		return find("pools", id);
	}

	private JsonObject item(String id) {
		return find("items", id);
	}

	/**
	 * Returns the live object from the events section's array, so edits reach later responses;
	 * fails with the id when none matches.
	 */
	private JsonObject find(String array, String id) {
		for (var e : server.store().section("events").getAsJsonArray(array)) {
			if (id.equals(e.getAsJsonObject().get("id").getAsString())) {
				return e.getAsJsonObject();
			}
		}
		throw new AssertionError(id);
	}

	/**
	 * This is where the app's reminders land in the server's store, keyed by item id, in seconds.
	 */
	private JsonObject reminders() {
		return server.store().section("events").getAsJsonObject("reminders");
	}

	/** Scrolls the screen's list to its end. */
	private static void scrollDown(AppDriver app) {
		RecyclerView list = AppDriver.find(app.current().getWindow().getDecorView(), RecyclerView.class);
		list.scrollToPosition(list.getAdapter().getItemCount() - 1);
		app.settle();
	}

	/**
	 * The pool's tab shown shows these texts, once the work under way is done (a search waits for
	 * typing to pause; a slow machine may take longer than one settling).
	 */
	private static void assertPage(AppDriver app, String... texts) {
		// Polls every 100 ms, settling each time, for up to 5000 ms. The final assertEquals then
		// reports the last texts seen if they never matched, and an interrupt fails the test
		// rather than being ignored.
		long deadline = System.currentTimeMillis() + 5000;
		while (!page(app).equals(List.of(texts)) && System.currentTimeMillis() < deadline) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			app.settle();
		}
		assertEquals(List.of(texts), page(app));
	}

	/** The texts of the pool's tab shown. */
	private static List<String> page(AppDriver app) {
		ViewPager pager = app.current().findViewById(R.id.events_2_pool_pager);
		// Asks the pager's adapter for the fragment at the current position, so only the shown tab
		// is read.
		Fragment tab = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
		List<String> texts = new ArrayList<>();
		collect(tab.getView(), texts);
		return texts;
	}

	/**
	 * Walks the shown views depth first, parent before children, in layout order. EditText is
	 * skipped, so the search bar's text and hint do not count; empty texts and the ⋮ button are
	 * skipped too, which leaves the card and message texts.
	 */
	private static void collect(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && !(view instanceof EditText) && ((TextView) view).getText().length() > 0
				&& !"⋮".equals(((TextView) view).getText().toString())) {
			texts.add(((TextView) view).getText().toString());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			collect(((ViewGroup) view).getChildAt(i), texts);
		}
	}

	/** A toolbar's menu item, by its title. */
	private static MenuItemImpl item(AppDriver app, int toolbar, String title) {
		// This overloads item(String), which reads server data, by reading the toolbar's menu
		// instead. On a miss, the error lists every title the menu has.
		Menu menu = ((Toolbar) app.current().findViewById(toolbar)).getMenu();
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.getTitle() != null && title.equals(item.getTitle().toString())) {
				return (MenuItemImpl) item;
			}
		}
		List<CharSequence> titles = new ArrayList<>();
		for (int i = 0; i < menu.size(); i++) {
			titles.add(menu.getItem(i).getTitle());
		}
		throw new AssertionError("no menu item " + title + " in " + titles);
	}

	/** A drag of the list's row "from" onto row "to", released: what the list's touch helper reports. */
	private static void drag(AppDriver app, int from, int to) throws ReflectiveOperationException {
		ViewPager pager = app.current().findViewById(R.id.events_2_pool_pager);
		Fragment tab = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
		// from and to count rows from the top of this tab's list, so the spacer and search bar
		// rows are counted too.
		RecyclerView list = AppDriver.find(tab.getView(), RecyclerView.class);
		app.drag(list, from, to);
	}
}
