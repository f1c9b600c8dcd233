/*
 * Runs the campus card plugin end to end under Robolectric. Each test seeds a fresh test server
 * with the DATA JSON. It signs a user in through open and opens a plugin URI. It then checks both
 * the visible texts and the server's store. JUnit builds a new instance, and so a new server, for
 * every test, so store edits such as balance changes never carry into the next test. The account
 * and card lookups read the store back after the app has acted, which is how money moves and card
 * blocks are checked.
 */
package org.valrivik.plugin.camipro.android;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.valrivik.platform.android.core.GenericActivity;
import org.valrivik.platform.android.core.GlobalContext;
import org.valrivik.stubs.host.AppDriver;
import org.valrivik.stubs.host.StandInServer;

import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.valrivik.stubs.host.ScreenAssertions.assertNotShown;
import static org.valrivik.stubs.host.ScreenAssertions.assertShows;

/**
 * The campus card plugin's jobs, each reached from a camipro URI opened through the app's router
 * by a signed-in user, against the stand-in server on the data below: Alice has two accounts and
 * two cards, Bob one account; both are people of the directory the transfers search.
 */
@RunWith(RobolectricTestRunner.class)
public class CamiproTest {
	private static final String URI = "pchepvs://camipro.plugin.valrivik.org/";
	/**
	 * The test data. Each button URL carries {accountId}, and the tests reach those screens with
	 * an explicit accountId. The Help button lacks showOnMainScreen. The second account has no
	 * transactions and no personId. The second card starts blocked, and bob owns no card.
	 */
	private static final String DATA = """
			{"authentication": {"accounts": [{"username": "alice", "password": "a"}, {"username": "bob", "password": "b"}]},
			 "directory": {
			  "directories": [{"id": "people", "title": "People", "placeholder": "Search people", "people": true}],
			  "people": [{"id": "p-alice", "firstName": "Alice", "lastName": "Martin", "details": []},
			             {"id": "p-bob", "firstName": "Bob", "lastName": "Keller", "details": []}]},
			 "camipro": {
			  "transferDirectoryId": "people",
			  "statsButtonUrl": "https://stats.example.org/card",
			  "notifSettingsButtonUrl": "https://notifications.example.org/card",
			  "buttons": [
			   {"title": "Top up", "url": "pchepvs://camipro.plugin.valrivik.org/recharge?accountId={accountId}", "icon": "sdk_plus", "showOnMainScreen": true},
			   {"title": "Send", "url": "pchepvs://camipro.plugin.valrivik.org/transfer?accountId={accountId}", "showOnMainScreen": true},
			   {"title": "Cards", "url": "pchepvs://camipro.plugin.valrivik.org/cards", "showOnMainScreen": true},
			   {"title": "Help", "url": "https://help.example.org/card"}],
			  "accounts": [
			   {"id": "a-main", "name": "Main account", "owner": "alice", "personId": "p-alice", "balance": 42.5,
			    "transactions": [{"title": "Cafeteria", "subtitle": "Lunch", "amount": -9.5, "detailsUrl": "https://receipts.example.org/1"},
			                     {"title": "Top-up", "amount": 50}]},
			   {"id": "a-meal", "name": "Meal plan", "owner": "alice", "balance": 12},
			   {"id": "b-main", "name": "Bob's account", "owner": "bob", "personId": "p-bob", "balance": 5}],
			  "cards": [
			   {"id": "c1", "owner": "alice", "title": "Student card", "subtitle": "No 1234"},
			   {"id": "c2", "owner": "alice", "title": "Spare card", "blocked": true}]}}
			""";

	@Rule
	public StandInServer server = new StandInServer();

	@Before
	public void startServer() throws Exception {
		// Runs before every test, so each test starts from the unchanged DATA.
		server.start(DATA);
	}

	@Test
	public void balanceShowsAccountButtonsAndTransactionsAndOpensLinks() {
		// Balance 42.5 is shown with two decimals as "42.50". Transaction amounts are signed, so
		// -9.5 appears as "-9.50" and 50 as "+50.00".
		AppDriver app = open("alice", "main");
		assertEquals(CamiproMainActivity.class, app.current().getClass());
		assertShows(app, "Main account", "Get a notification when you receive money", "42.50", "CHF", "Top up", "Send", "Cards",
				"Transactions", "Cafeteria", "Lunch", "-9.50", "Top-up", "+50.00");
		// Help lacks showOnMainScreen, so it is not among the visible texts, yet tapping it below
		// still opens its link.
		assertNotShown(app, "Help");

		// Only the Cafeteria transaction has a detailsUrl, so tapping it opens that link.
		assertTrue(app.tap("Cafeteria"));
		assertEquals("https://receipts.example.org/1", app.lastOpened());
		assertTrue(app.tap("Statistics"));
		assertEquals("https://stats.example.org/card", app.lastOpened());
		assertTrue(app.tap("Help"));
		assertEquals("https://help.example.org/card", app.lastOpened());

		// Closing the notification hint must hide it now and also after the plugin is opened
		// again, so the dismissal outlives the screen.
		assertTrue(app.tap("Close"));
		assertNotShown(app, "Get a notification when you receive money");
		app = open("alice", "main");
		assertNotShown(app, "Get a notification when you receive money");
	}

	@Test
	public void accountChoiceIsKeptAndShowsItsBalance() {
		AppDriver app = open("alice", "main");
		assertTrue(app.tap("Choose an account"));
		assertShows(app, "Main account", "Meal plan");
		assertTrue(app.tap("Meal plan"));
		// Meal plan has no transactions in the data, so the empty text replaces the list and the
		// Cafeteria row of the main account disappears.
		assertShows(app, "Meal plan", "12.00", "No recent transactions");
		assertNotShown(app, "Cafeteria");

		// Reopening the plugin shows Meal plan again, which proves the chosen account is kept
		// between launches.
		app = open("alice", "main");
		assertShows(app, "Meal plan", "12.00");
	}

	@Test
	public void balanceReloadsOnRefreshBalance() {
		AppDriver app = open("alice", "main");
		// Changes the balance in the server's store after the screen has loaded, so "100.00" can
		// only appear if refreshBalance makes the app fetch again.
		account("a-main").addProperty("balance", 100);
		app.openUrl(URI + "refreshBalance");
		assertShows(app, "100.00");
		assertNotShown(app, "42.50");
	}

	@Test
	public void cardsBlockAfterConfirmationAndShowTheNewStatus() {
		AppDriver app = open("alice", "cards");
		// The two cards show their opposite actions: the active card offers Block and the blocked
		// one offers Unblock.
		assertShows(app, "Cards", "Your cards", "Student card", "Active", "No 1234", "Block", "Spare card", "Blocked", "Unblock");
		// The first Block tap only asks for confirmation; the second, inside the dialog, is the
		// one that reaches the server.
		assertTrue(app.tap("Block"));
		assertShows(app, "Block the card Student card? It can no longer be used to pay or open doors.");
		assertTrue(app.tap("Block"));
		assertTrue(card("c1").get("blocked").getAsBoolean());
		// With both cards now blocked, both rows offer Unblock and no row reads Active.
		assertEquals(2, Collections.frequency(app.visibleTexts(), "Unblock"));
		assertNotShown(app, "Active");

		// bob owns no card in the data, so his card list shows the empty text.
		app = open("bob", "cards");
		assertShows(app, "No card");
	}

	@Test
	public void topUpShowsTheBalanceAfterAndOpensThePaymentPage() {
		AppDriver app = open("alice", "recharge?accountId=a-main");
		assertShows(app, "Top up", "Current balance: 42.50 CHF");
		// The amount field is found by its "0.00" text. 42.50 plus the typed 20 gives the "62.50"
		// preview.
		assertTrue(app.type("0.00", "20"));
		assertShows(app, "Balance after top-up: 62.50 CHF");
		assertTrue(app.tap("Top up"));
		// The payment page is opened on the server with the new top-up's id, t1 for the first one
		// recorded.
		assertEquals(server.baseUrl() + "/raw-camipro?action=pay&topup=t1", app.lastOpened());
		assertFalse(app.current() instanceof CamiproMainActivity);
		// The top-up is stored with the typed amount before the payment page opens.
		assertEquals(20, server.store().section("camipro").getAsJsonArray("topups").get(0).getAsJsonObject().get("amount").getAsDouble(), 0);
	}

	@Test
	public void transferGoesThroughRecipientAndConfirmationThenTheChainCloses() {
		// The transfer chain runs: amount, then a recipient search in the directory named by
		// transferDirectoryId, then confirmation.
		AppDriver app = open("alice", "transfer?accountId=a-main");
		assertShows(app, "Send money", "Available balance: 42.50 CHF");
		assertTrue(app.type("0.00", "10"));
		assertTrue(app.tap("Choose the recipient"));
		// Going back from the recipient search must return to the amount screen with the balance
		// still shown.
		app.back();
		assertShows(app, "Available balance: 42.50 CHF");
		assertTrue(app.tap("Choose the recipient"));
		assertTrue(app.type("Search people", "keller"));
		assertTrue(app.tap("Bob Keller"));
		assertShows(app, "Confirm the transfer", "Bob Keller", "10.00", "CHF");
		// Going back from the confirmation leaves it, and tapping the person again reopens it.
		app.back();
		assertNotShown(app, "Confirm the transfer");
		assertTrue(app.tap("Bob Keller"));
		assertTrue(app.type("Message (optional)", "Lunch"));
		assertTrue(app.tap("Send money"));
		assertShows(app, "Done");
		// the confirmation closes the chain 910 ms after its snackbar
		app.waitFor(Duration.ofSeconds(1));

		// 42.5 minus 10 leaves 32.5 on the sender's account, and 5 plus 10 gives 15 on Bob's
		// account, which is found through his personId.
		assertEquals(32.5, account("a-main").get("balance").getAsDouble(), 0);
		assertEquals(15, account("b-main").get("balance").getAsDouble(), 0);
		// The new transfer is the first entry of the sender's transactions. Its title names the
		// recipient and its subtitle is the typed message.
		JsonObject sent = account("a-main").getAsJsonArray("transactions").get(0).getAsJsonObject();
		assertEquals("Transfer to Bob Keller", sent.get("title").getAsString());
		assertEquals("Lunch", sent.get("subtitle").getAsString());
		// After the delay, neither the balance screen nor a generic screen of the chain is
		// current.
		assertFalse(app.current() instanceof CamiproMainActivity);
		assertFalse(app.current() instanceof GenericActivity);
	}

	@Test
	public void transferAboveTheBalanceIsRefusedAndMovesNothing() {
		AppDriver app = open("alice", "transfer?accountId=a-main");
		// 50 exceeds the 42.50 balance. The refusal comes only at sending, after the recipient has
		// been chosen.
		assertTrue(app.type("0.00", "50"));
		assertTrue(app.tap("Choose the recipient"));
		assertTrue(app.type("Search people", "keller"));
		assertTrue(app.tap("Bob Keller"));
		assertTrue(app.tap("Send money"));
		// The error is shown on the confirmation screen, and neither balance changes.
		assertShows(app, "Confirm the transfer", "Something went wrong. Please try again.");
		assertEquals(42.5, account("a-main").get("balance").getAsDouble(), 0);
		assertEquals(5, account("b-main").get("balance").getAsDouble(), 0);
	}

	/** Starts the app signed in as the user (a refresh token the app holds), and opens the camipro URI. */
	private AppDriver open(String username, String endpoint) {
		// The context is fetched before the first launch. The username and refresh token are
		// stored between the two launches, so the second launch starts with Alice's session.
		GlobalContext context = GlobalContext.get();
		server.launchAsReturningUser();
		context.setUsername(null, username);
		context.interactiveAuthFinished(null, "expired", server.store().newRefreshToken(username));
		AppDriver app = server.launchAsReturningUser();
		app.openUrl(URI + endpoint);
		return app;
	}

	/**
	 * Returns the account object straight from the server's store. The refresh test relies on
	 * edits to it reaching what the server serves. An unknown id fails the test with the id as its
	 * message.
	 */
	private JsonObject account(String id) {
		for (var a : server.store().section("camipro").getAsJsonArray("accounts")) {
			if (id.equals(a.getAsJsonObject().get("id").getAsString())) {
				return a.getAsJsonObject();
			}
		}
		throw new AssertionError(id);
	}

	/**
	 * Looks up a card in the store the same way account does, and fails with the id when none
	 * matches.
	 */
	private JsonObject card(String id) {
		for (var c : server.store().section("camipro").getAsJsonArray("cards")) {
			if (id.equals(c.getAsJsonObject().get("id").getAsString())) {
				return c.getAsJsonObject();
			}
		}
		throw new AssertionError(id);
	}
}
