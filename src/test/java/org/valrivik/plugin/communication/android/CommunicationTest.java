/*
 * Runs the communication plugin end to end under Robolectric against a test server seeded from
 * DATA, with Alice signed in through open. The tests go through the folder tabs, threads,
 * archiving, search, group pages and draft composing. After each action they check both the screen
 * and the server's message and group records. message looks up a user's copy of a message in the
 * store. pickAddressee drives the To field's directory suggestions. style and find inspect the
 * shown TextView that carries a given text.
 */
package org.valrivik.plugin.communication.android;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.valrivik.platform.android.core.GlobalContext;
import org.valrivik.plugin.communication.R;
import org.valrivik.plugin.communication.thrift.CommMessageFolder;
import org.valrivik.stubs.host.AppDriver;
import org.valrivik.stubs.host.StandInServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.valrivik.stubs.host.ScreenAssertions.assertNotShown;
import static org.valrivik.stubs.host.ScreenAssertions.assertShows;

/**
 * The communication plugin's jobs, each reached from its URI through the app's router with Alice
 * signed in, against the stand-in server on the data below: Alice's inbox (one unread message with
 * an earlier message in its thread and an attachment, one read), a sent message, a draft to Bob,
 * two groups (she follows one), and the directory of people the addressees are searched in.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunicationTest {
	private static final String MAIN = "pchepvs://communication.plugin.valrivik.org/main";
	/**
	 * In this data, m1 is Alice's only unread inbox message, so the inbox badge starts at 1. m1 is
	 * newer than m2 (30 against 600 minutes ago). Alice subscribes only to Campus news, with
	 * alerts on. g1 belongs to the chess group rather than to a user.
	 */
	private static final String DATA = """
			{"authentication": {"accounts": [
			  {"username": "alice", "password": "a", "attributes": {"firstname": "Alice", "lastname": "Martin"}},
			  {"username": "bob", "password": "b", "attributes": {"firstname": "Bob", "lastname": "Keller"}}]},
			 "directory": {
			  "directories": [{"id": "people", "title": "People", "people": true}],
			  "people": [
			   {"id": "alice", "firstName": "Alice", "lastName": "Martin", "title": "Student"},
			   {"id": "bob", "firstName": "Bob", "lastName": "Keller", "title": "Lecturer"},
			   {"id": "carol", "firstName": "Carol", "lastName": "Weber", "title": "Librarian"}]},
			 "communication": {
			  "addresseeDirectoryId": "people", "notifSettingsUrl": "https://notifications.example.org",
			  "addGroupUrl": "pchepvs://communication.plugin.valrivik.org/group?id=chess",
			  "banners": [{"text": "Exams start on Monday", "url": "https://exams.example.org", "folder": "INBOX"},
			              {"text": "Search tips", "folder": "SEARCH"}],
			  "messages": [
			   {"id": "m1", "user": "alice", "folder": "INBOX", "status": "UNREAD", "title": "Library hours", "from": "carol",
			    "to": ["alice"], "minutesAgo": 30, "body": "The library opens at <b>8</b> tomorrow.",
			    "thread": [{"from": "alice", "to": ["carol"], "minutesAgo": 90, "body": "When does the library open?"}],
			    "attachments": [{"id": "a1", "name": "hours.png", "file": "food.png"}],
			    "buttons": [{"text": "Reply", "icon": "REPLY", "url": "pchepvs://communication.plugin.valrivik.org/compose?id=r1"}],
			    "threadButtons": [{"text": "Opening hours", "style": "PRIMARY_ACTION", "url": "https://library.example.org"}]},
			   {"id": "m2", "user": "alice", "folder": "INBOX", "status": "READ", "title": "Welcome", "from": "bob",
			    "to": ["alice"], "minutesAgo": 600, "body": "Welcome to the course."},
			   {"id": "s1", "user": "alice", "folder": "SENT", "status": "READ", "title": "Question", "from": "alice",
			    "to": ["bob"], "minutesAgo": 60, "body": "A question about the course."},
			   {"id": "d1", "user": "alice", "folder": "DRAFTS", "status": "READ", "title": "Project", "from": "alice",
			    "to": ["bob"], "minutesAgo": 10, "body": "First line<br>Second line"},
			   {"id": "g1", "group": "chess", "title": "Tournament on Friday", "from": "bob", "to": [], "minutesAgo": 120, "body": "Bring your board."}],
			  "groups": [
			   {"id": "news", "name": "Campus news", "summary": "What happens on campus", "subscribers": {"alice": "ALERT"}},
			   {"id": "chess", "name": "Chess club", "summary": "Weekly games", "thumbnailStyle": "CIRCLE"}]}}
			""";

	@Rule
	public StandInServer server = new StandInServer();

	@Before
	public void startServer() throws Exception {
		// Gives carol's thumbnail a file to serve, and the folder list test checks that this
		// thumbnail is fetched.
		Files.copy(new File("stubs/server/data/directory.png").toPath(), server.file("carol.png").toPath());
		server.start(DATA);
	}

	/** Starts the app with Alice signed in earlier (her refresh token kept), and opens the URI. */
	private AppDriver open(String url) {
		// The first launch creates the app so the username and a new refresh token can be stored
		// in its GlobalContext. The second launch starts with that session and opens the URL.
		server.launchAsReturningUser();
		GlobalContext app = (GlobalContext) RuntimeEnvironment.getApplication();
		app.setUsername(null, "alice");
		app.interactiveAuthFinished(null, "expired", server.store().newRefreshToken("alice"));
		AppDriver driver = server.launchAsReturningUser();
		driver.openUrl(url);
		return driver;
	}

	private static BottomNavigationView tabs(AppDriver app) {
		return AppDriver.find(app.current().getWindow().getDecorView(), BottomNavigationView.class);
	}

	/**
	 * Matches both the id and the owning user, so group messages without a user are skipped and
	 * each user's copy of a message is told apart. It returns null when no copy matches.
	 */
	private JsonObject message(String user, String id) {
		for (var e : server.store().section("communication").getAsJsonArray("messages")) {
			JsonObject m = e.getAsJsonObject();
			if (id.equals(m.get("id").getAsString()) && m.has("user") && user.equals(m.get("user").getAsString())) {
				return m;
			}
		}
		return null;
	}

	@Test
	public void homeShowsTheServersTabsWithUnreadBadgesAndTheUriChoosesTheTab() {
		AppDriver app = open(MAIN);
		assertEquals(CommunicationMainActivity.class, app.current().getClass());
		BottomNavigationView tabs = tabs(app);
		// With no tabs list in the data, five tabs appear: Inbox, Sent, Archive, Drafts and
		// Groups. The menu item ids are the folder values.
		assertEquals(5, tabs.getMenu().size());
		assertEquals(CommMessageFolder.INBOX.value, tabs.getSelectedItemId());
		assertEquals(1, tabs.getBadge(CommMessageFolder.INBOX.value).getNumber());
		// Sent has no unread message, so its badge is hidden rather than showing 0.
		assertFalse(tabs.getBadge(CommMessageFolder.SENT.value).isVisible());
		assertShows(app, "Inbox", "Sent", "Archive", "Drafts", "Groups", "Library hours", "Welcome");

		// A folder query in upper case selects that tab, and viewSubscriptions selects the Groups
		// tab.
		app.openUrl(MAIN + "?folder=SENT");
		assertEquals(CommMessageFolder.SENT.value, tabs(app).getSelectedItemId());
		assertShows(app, "Question", "Bob Keller");
		app.openUrl("pchepvs://communication.plugin.valrivik.org/viewSubscriptions");
		assertEquals(CommMessageFolder.GROUPS.value, tabs(app).getSelectedItemId());
		assertShows(app, "Campus news");
	}

	@Test
	public void folderLinkInLowerCaseOrToATabTheServerDoesNotOfferOpensTheInbox() {
		// The folder value must match in upper case, so "sent" falls back to the inbox.
		AppDriver app = open(MAIN + "?folder=sent");
		assertEquals(CommMessageFolder.INBOX.value, tabs(app).getSelectedItemId());
		assertShows(app, "Library hours", "Welcome");

		// Limits the tabs to Inbox and Sent. viewSubscriptions then finds no Groups tab and shows
		// the inbox.
		server.store().section("communication").add("tabs", JsonParser.parseString("[\"INBOX\", \"SENT\"]"));
		app.openUrl("pchepvs://communication.plugin.valrivik.org/viewSubscriptions");
		assertEquals(2, tabs(app).getMenu().size());
		assertEquals(CommMessageFolder.INBOX.value, tabs(app).getSelectedItemId());
		assertShows(app, "Library hours", "Welcome");
	}

	@Test
	public void folderListShowsBannersRowsOrItsEmptyTextAndOpensThreadsFabAndSettings() {
		AppDriver app = open(MAIN);
		List<String> texts = app.visibleTexts();
		// The inbox banner is listed above the rows, and the newer m1 comes before m2.
		assertTrue(texts.toString(), texts.indexOf("Exams start on Monday") < texts.indexOf("Library hours"));
		assertTrue(texts.indexOf("Library hours") < texts.indexOf("Welcome"));
		assertShows(app, "Carol Weber", "Bob Keller");
		// Unread rows are bold, and read rows are normal.
		assertEquals(Typeface.BOLD, style(app, "Library hours"));
		assertEquals(Typeface.NORMAL, style(app, "Welcome"));
		assertTrue(server.calls().contains("raw-communication?action=get_thumbnail&id=carol&size=SMALL"));

		assertTrue(app.tap("Settings"));
		assertEquals("https://notifications.example.org", app.lastOpened());
		assertTrue(app.tap("Archive"));
		assertShows(app, "No archived messages");

		assertTrue(app.tap("Inbox"));
		assertTrue(app.tap("New message"));
		assertEquals(CommunicationMainActivity.class, app.current().getClass());
		// New message opens the compose URI with an id beginning "new-".
		assertTrue(app.current().getIntent().getDataString().contains("/compose?id=new-"));
		app.back();
		assertTrue(app.tap("Welcome"));
		assertShows(app, "Welcome to the course.");
	}

	@Test
	public void threadShowsItsMessagesBodyAndButtonsAndAFirstReadRefreshesTheList() {
		AppDriver app = open(MAIN);
		assertTrue(app.tap("Library hours"));
		// The thread shows the earlier message too, and the HTML body is shown as plain text with
		// the tags dropped.
		assertShows(app, "Library hours", "Carol Weber", "Alice Martin", "The library opens at 8 tomorrow.", "Reply", "hours.png", "Opening hours");
		// Opening the thread downloads the message body, stores it as a file, and marks it read on
		// the server.
		assertTrue(server.calls().contains("raw-communication?action=download_message&id=m1"));
		assertTrue(new File(CommunicationMainWorker.getMessageBlobPath(app.current(), "m1", false)).isFile());
		assertEquals("READ", message("alice", "m1").get("status").getAsString());

		assertTrue(app.tap("Opening hours"));
		assertEquals("https://library.example.org", app.lastOpened());
		assertTrue(app.tap("hours.png"));
		assertTrue(server.calls().toString(), server.calls().contains("raw-communication?action=download_attachment&id=a1"));
		app.back();
		app.back();
		// After going back twice, the list shows the row as read, so the first read made it
		// reload.
		assertEquals(Typeface.NORMAL, style(app, "Library hours"));
	}

	@Test
	public void archiveMovesTheMessageAndRefreshesBothListsThenUnarchiveAndMarkUnread() {
		AppDriver app = open(MAIN);
		assertTrue(app.tap("Welcome"));
		// Archiving from the thread closes it and returns to the list. The next tap on Archive
		// selects the Archive tab, where the message now is.
		assertTrue(app.tap("Archive"));
		assertEquals(CommunicationMainActivity.class, app.current().getClass());
		assertEquals("ARCHIVE", message("alice", "m2").get("folder").getAsString());
		assertNotShown(app, "Welcome");
		assertTrue(app.tap("Archive"));
		assertShows(app, "Welcome");

		assertTrue(app.tap("Welcome"));
		// The thread of an archived message offers no Archive action. It offers Mark as unread and
		// Move to inbox.
		assertNotShown(app, "Archive");
		assertTrue(app.tap("Mark as unread"));
		assertEquals("UNREAD", message("alice", "m2").get("status").getAsString());
		assertTrue(app.tap("Welcome"));
		assertTrue(app.tap("Move to inbox"));
		assertEquals("INBOX", message("alice", "m2").get("folder").getAsString());
		assertShows(app, "No archived messages");
	}

	@Test
	public void searchShowsBannersAndMatchesOrNoMatchAndOpensAResult() {
		AppDriver app = open(MAIN);
		assertTrue(app.tap("Search"));
		// Both words match m1's title or body, so "library tomorrow" finds it but not Welcome.
		assertTrue(app.type("Search messages", "library tomorrow"));
		assertShows(app, "Search tips", "Library hours");
		assertNotShown(app, "Welcome");
		assertTrue(app.type("Search messages", "chemistry"));
		assertShows(app, "No match found");
		// "course" also matches the sent message, and opening that result shows its body.
		assertTrue(app.type("Search messages", "course"));
		assertTrue(app.tap("Question"));
		assertShows(app, "A question about the course.");
	}

	@Test
	public void groupsListTheFollowedOnesAndAGroupsPageSubscribesAndTogglesAlerts() {
		AppDriver app = open("pchepvs://communication.plugin.valrivik.org/viewSubscriptions");
		assertShows(app, "Campus news", "What happens on campus");
		assertNotShown(app, "Chess club");
		assertTrue(app.tap("Campus news"));
		assertShows(app, "Campus news", "Unsubscribe", "No messages in your inbox");
		assertTrue(app.tap("Turn alerts off"));
		// The first group in the store is Campus news. Turning alerts off stores SILENT for Alice.
		assertEquals("SILENT", server.store().section("communication").getAsJsonArray("groups").get(0).getAsJsonObject()
				.getAsJsonObject("subscribers").get("alice").getAsString());
		assertTrue(app.tap("Turn alerts on"));
		assertTrue(app.tap("Unsubscribe"));
		assertShows(app, "Subscribe");
		app.back();
		// After unsubscribing from her only group, the Groups tab shows its empty text.
		assertShows(app, "You follow no groups");

		// Add a group opens the group from addGroupUrl with its messages, where Subscribe adds it
		// to the followed list.
		assertTrue(app.tap("Add a group"));
		assertShows(app, "Chess club", "Weekly games", "Tournament on Friday");
		assertTrue(app.tap("Subscribe"));
		app.back();
		assertShows(app, "Chess club");
		assertNotShown(app, "You follow no groups");
	}

	@Test
	public void draftIsSavedOnBackWithItsAddresseesAndReopens() {
		AppDriver app = open(MAIN + "?folder=DRAFTS");
		assertTrue(app.tap("Project"));
		// The draft body's <br> is shown in the editor as a line break.
		assertShows(app, "alice", "Bob Keller", "Project", "First line\nSecond line");
		assertTrue(app.type("Subject", "Project plan"));
		pickAddressee(app, "car", "Carol Weber");
		// Going back from compose saves the draft. The body is stored with <br> again, and the
		// addressees are Bob and Carol.
		app.back();
		assertEquals(CommunicationMainActivity.class, app.current().getClass());
		JsonObject draft = message("alice", "d1");
		assertEquals("DRAFTS", draft.get("folder").getAsString());
		assertEquals("Project plan", draft.get("title").getAsString());
		assertEquals("First line<br>Second line", draft.get("body").getAsString());
		assertEquals(2, draft.getAsJsonArray("to").size());

		assertTrue(app.tap("Project plan"));
		assertShows(app, "Bob Keller", "Carol Weber", "Project plan");
	}

	@Test
	public void sendMovesTheDraftToSentAndDeliversItAndDeleteRemovesOne() {
		AppDriver app = open(MAIN + "?folder=DRAFTS");
		assertTrue(app.tap("Project"));
		assertTrue(app.tap("Send"));
		assertEquals("SENT", message("alice", "d1").get("folder").getAsString());
		// Sending delivers a copy to Bob whose id is the draft's id plus "-bob", unread in his
		// inbox.
		JsonObject delivered = message("bob", "d1-bob");
		assertEquals("INBOX", delivered.get("folder").getAsString());
		assertEquals("UNREAD", delivered.get("status").getAsString());
		assertShows(app, "No drafts");

		assertTrue(app.tap("Inbox"));
		assertTrue(app.tap("New message"));
		pickAddressee(app, "bob", "Bob Keller");
		// A new message with only an addressee is still saved as a draft on back, so it can then
		// be deleted.
		app.back();
		assertTrue(app.tap("Drafts"));
		assertShows(app, "Bob Keller");
		assertTrue(app.tap("Bob Keller"));
		assertTrue(app.tap("Delete draft"));
		assertShows(app, "No drafts");
	}

	@Test
	public void attachmentIsUploadedShownOpenedRemovedAndSavedWithTheDraft() throws Exception {
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
		Files.writeString(picked.toPath(), "Bring the notes");
		AppDriver app = open(MAIN + "?folder=DRAFTS");
		assertTrue(app.tap("Project"));
		assertTrue(app.tap("Attach a file"));
		// The file picker accepts any type.
		assertEquals("*/*", app.outside().get(app.outside().size() - 1).getType());
		assertTrue(app.pick(picked));
		assertShows(app, "notes.txt");
		// Picking the file uploads its bytes to the server straightaway.
		assertEquals("Bring the notes", new String(server.store().uploads("communication").get(0).bytes));

		assertTrue(app.tap("notes.txt"));
		// The uploaded attachment gets the server id communication-1, used when it is opened.
		assertTrue(server.calls().contains("raw-communication?action=download_attachment&id=communication-1"));
		app.back();
		// Going back saved the draft with the attachment. Removing it and going back again leaves
		// the list empty.
		assertEquals("notes.txt", message("alice", "d1").getAsJsonArray("attachments").get(0).getAsJsonObject().get("name").getAsString());

		assertTrue(app.tap("Project"));
		assertTrue(app.tap("Remove"));
		assertNotShown(app, "notes.txt");
		app.back();
		assertEquals(0, message("alice", "d1").getAsJsonArray("attachments").size());
	}

	@Test
	public void silentUrisReloadTheListsAndTheTabs() {
		AppDriver app = open(MAIN);
		JsonObject m = message("alice", "m2");
		m.addProperty("title", "Welcome back");
		m.addProperty("status", "UNREAD");
		// Reloading only the Sent folder leaves the inbox showing the old title. Reloading the
		// inbox shows the new title but keeps the badge at 1, and only refreshTabs raises it to 2.
		app.openUrl("pchepvs://communication.plugin.valrivik.org/refreshFolder?folder=SENT");
		assertShows(app, "Welcome");
		app.openUrl("pchepvs://communication.plugin.valrivik.org/refreshFolder?folder=INBOX");
		assertShows(app, "Welcome back");
		assertEquals(1, tabs(app).getBadge(CommMessageFolder.INBOX.value).getNumber());
		app.openUrl("pchepvs://communication.plugin.valrivik.org/refreshTabs");
		assertEquals(2, tabs(app).getBadge(CommMessageFolder.INBOX.value).getNumber());
	}

	/** Types into the To field, then taps the directory's suggestion. */
	private static void pickAddressee(AppDriver app, String query, String name) {
		// Expects exactly one suggestion. It builds that row from the adapter, checks its name,
		// and clicks it to add the addressee.
		assertTrue(app.type("To", query));
		com.google.android.material.textfield.MaterialAutoCompleteTextView to = AppDriver.find(app.current().getWindow().getDecorView(),
				com.google.android.material.textfield.MaterialAutoCompleteTextView.class);
		android.widget.ListAdapter adapter = to.getAdapter();
		assertEquals(1, adapter.getCount());
		View row = adapter.getView(0, null, (android.view.ViewGroup) to.getParent());
		assertEquals(name, ((TextView) row.findViewById(R.id.communication_post_title)).getText().toString());
		row.performClick();
		app.settle();
		assertShows(app, name);
	}

	private static int style(AppDriver app, String text) {
		TextView view = find(app.current().getWindow().getDecorView(), text);
		// A view with no typeface set counts as normal.
		return view.getTypeface() == null ? Typeface.NORMAL : view.getTypeface().getStyle();
	}

	private static TextView find(View view, String text) {
		// Searches depth first and returns the first shown TextView whose whole text equals the
		// given text, or null if there is none.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
			return (TextView) view;
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				TextView found = find(((android.view.ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
