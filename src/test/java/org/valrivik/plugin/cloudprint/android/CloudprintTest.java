/*
 * Runs the print plugin end to end under Robolectric against a test server seeded from DATA, whose
 * upload limit is filled in by formatted. The helpers open the plugin for a signed-in user, share
 * a device file to it, and pick dialog options or menu entries. They also advance the main looper
 * for delayed steps. Print jobs, uploads and balances are then read back from the server's store
 * to check what the app sent. The credit tests rest on pageCost and creditsPerCurrencyUnit in
 * DATA: printing costs pages times pageCost, and a recharge adds amount times
 * creditsPerCurrencyUnit.
 */
package org.valrivik.plugin.cloudprint.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.valrivik.platform.android.core.GenericActivity;
import org.valrivik.platform.android.core.GlobalContext;
import org.valrivik.plugin.cloudprint.R;
import org.valrivik.stubs.host.AppDriver;
import org.valrivik.stubs.host.StandInServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The print plugin's jobs, each from the cloudprint URI (or a file shared to the app) opened for a
 * signed-in user, against the stand-in server on the data below.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudprintTest {
	/**
	 * Opening this URI shows the landing screen, from which the print form and the account screen
	 * are reached.
	 */
	private static final String URI = "pchepvs://cloudprint.plugin.valrivik.org/main";
	/**
	 * The %d is the maximum upload size in bytes. The default configs pick black and white and
	 * long-edge double-sided printing, which the default print test expects. thesis.pdf is the
	 * only document with a password.
	 */
	private static final String DATA = """
			{"authentication": {"accounts": [{"username": "alice", "password": "alice-pass"}]},
			 "cloudprint": {
			  "printer": "Any printer on campus", "printPreviewEnabled": true,
			  "supportedFormatsHelpString": "PDF and plain text", "maxUploadFileSize": %d,
			  "availableConfigs": ["CloudPrintMultipleCopies", "PageRangeConfig.ALL_PAGES", "PageRangeConfig.PAGE_RANGE",
			   "CloudPrintColorConfig.COLOR", "CloudPrintColorConfig.BLACK_WHITE",
			   "CloudPrintDoubleSidedConfig.null", "CloudPrintDoubleSidedConfig.LONG_EDGE"],
			  "defaultConfigs": {"CloudPrintColorConfig": "BLACK_WHITE", "CloudPrintDoubleSidedConfig": "LONG_EDGE"},
			  "pageCost": 2, "creditsPerCurrencyUnit": 10,
			  "documents": [{"name": "thesis.pdf", "pages": 3, "password": "secret"}, {"name": "notes.txt", "pages": 2}],
			  "accounts": {"alice": {"personalBalance": 20, "printBalance": 30,
			   "transactions": [{"title": "Recharge", "subtitle": "Card", "amount": 50}]}}}}
			""";

	@Rule
	public StandInServer server = new StandInServer();

	@Before
	public void startServer() throws Exception {
		// Sets the upload limit to 100000 bytes, well above the small files the tests write.
		server.start(DATA.formatted(100000));
	}

	/** Starts the app for Alice, signed in earlier (her session is opened silently), and opens the plugin's URI. */
	private AppDriver open() {
		// The first launch brings the app up so the username and a new refresh token can be stored
		// in its GlobalContext. The second launch starts as a returning user with that session.
		server.launchAsReturningUser();
		GlobalContext app = (GlobalContext) RuntimeEnvironment.getApplication();
		app.setUsername(null, "alice");
		app.interactiveAuthFinished(null, "expired", server.store().newRefreshToken("alice"));
		AppDriver driver = server.launchAsReturningUser();
		driver.openUrl(URI);
		return driver;
	}

	/** A file of the device, shared as a file URI (the storage permission granted). */
	private Uri file(String name, String content) throws Exception {
		// The read-storage permission is granted first so the app may read a file URI. The file is
		// written under the app's files directory.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		Files.writeString(file.toPath(), content);
		return Uri.fromFile(file);
	}

	/** Shares the file to the app, as another app does. */
	private AppDriver share(Uri uri) {
		AppDriver app = open();
		// Shares as a plain-text ACTION_SEND with the file in EXTRA_STREAM, after the plugin has
		// been opened for a signed-in user.
		app.startActivity(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, uri));
		return app;
	}


	/**
	 * Looks up the Toolbar in the current window and compares each menu item's title with the
	 * text. It returns false when no item matches, for example while Reset is not offered.
	 */
	private static boolean hasMenu(AppDriver app, String title) {
		MenuBuilder menu = (MenuBuilder) AppDriver.find(app.current().getWindow().getDecorView(), Toolbar.class).getMenu();
		for (int i = 0; i < menu.size(); i++) {
			if (title.contentEquals(menu.getItem(i).getTitle())) {
				return true;
			}
		}
		return false;
	}

	/** Chooses an option of the list dialog shown. */
	private static void choose(AppDriver app, String option) {
		// Searches only the rows the dialog's ListView has laid out. It clicks the first row whose
		// text equals the option and fails the test if none does.
		ListView list = AppDriver.find(app.shownDialog().getWindow().getDecorView(), ListView.class);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (option.contentEquals(((TextView) list.getChildAt(i)).getText())) {
				list.performItemClick(list.getChildAt(i), i, 0);
				app.settle();
				return;
			}
		}
		throw new AssertionError("no option " + option);
	}

	/** Lets the app's clock run on (its delayed steps), then settles. */
	private static void later(AppDriver app, long millis) {
		// Advances the main looper by the given time so postDelayed steps run, instead of waiting
		// in real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		app.settle();
	}

	/**
	 * Clicks the view with this id in the current activity, then lets the app process the result.
	 */
	private static void click(AppDriver app, int id) {
		app.current().findViewById(id).performClick();
		app.settle();
	}

	private JsonArray jobs() {
		// Returns null until the server has stored a first job, which is why the no-print tests
		// use assertNull.
		return server.store().section("cloudprint").getAsJsonArray("jobs");
	}

	private JsonObject alice() {
		return server.store().section("cloudprint").getAsJsonObject("accounts").getAsJsonObject("alice");
	}

	@Test
	public void landingLeadsToHelpWithFormatsAndSupportSurvey() {
		AppDriver app = open();
		// The plugin opens on its landing screen, and the print form shows inside a generic screen
		// with a WebView.
		assertEquals(PrintLandingActivity.class, app.current().getClass());
		assertTrue(app.tap("Print a document"));
		assertEquals(GenericActivity.class, app.current().getClass());
		// Reads the HTML the WebView was last given through loadDataWithBaseURL.
		String html = shadowOf(AppDriver.find(app.current().getWindow().getDecorView(), WebView.class)).getLastLoadDataWithBaseURL().data;
		// The formats text from the server is placed under the Supported formats heading.
		assertTrue(html.contains("Supported formats</h2>PDF and plain text"));
		assertTrue(html.contains("pchepvs://survey.plugin.valrivik.org/support/showSurvey?id="));
		// No "$$$" sequence remains in the page.
		assertFalse(html.contains("$$$"));
	}

	@Test
	public void helpNotesFormatsNotLoadedAndRetries() {
		// The next getAvailableConfig call answers 500, so the formats are missing only on the
		// first load.
		server.failNext("cloudprint.getAvailableConfig", 500);
		AppDriver app = open();
		app.tap("Print a document");
		String html = shadowOf(AppDriver.find(app.current().getWindow().getDecorView(), WebView.class)).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("The supported formats could not be loaded."));
		// Retry loads the formats again, and this time the call succeeds.
		assertTrue(app.tap("Retry"));
		html = shadowOf(AppDriver.find(app.current().getWindow().getDecorView(), WebView.class)).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("PDF and plain text"));
	}

	@Test
	public void pickedFileIsUploadedAndPrintedWithTheDefaultSettings() throws Exception {
		AppDriver app = open();
		app.tap("Print a document");
		assertTrue(app.tap("Browse"));
		// The last intent sent outside the app is the file picker, which must be
		// ACTION_GET_CONTENT.
		Intent picker = app.outside().get(app.outside().size() - 1);
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		// Simulates the picker returning notes.txt. The upload happens right then, before any
		// print tap.
		shadowOf(app.current()).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(file("notes.txt", "two pages")));
		app.settle();
		assertTrue(app.visibleTexts().containsAll(List.of("notes.txt", "Printer", "Any printer on campus",
				"Copies", "1", "All pages", "Black and white", "Double-sided, long edge")));
		assertEquals(1, server.store().uploads("cloudprint").size());

		click(app, R.id.cloudprint_fab_print);
		// Printing adds one job to the store, carrying the default color and double-sided settings
		// from DATA.
		assertEquals(1, jobs().size());
		JsonObject job = jobs().get(0).getAsJsonObject();
		assertEquals("notes.txt", job.get("name").getAsString());
		assertEquals("BLACK_WHITE", job.get("color").getAsString());
		assertEquals("LONG_EDGE", job.get("doubleSided").getAsString());
		// two pages at 2 credits
		assertEquals(26, alice().get("printBalance").getAsDouble(), 0);
	}

	@Test
	public void sharedEncryptedFileIsPrintedOnceItsPasswordIsGiven() throws Exception {
		AppDriver app = share(file("thesis.pdf", "encrypted"));
		assertTrue(app.visibleTexts().contains("thesis.pdf"));
		// thesis.pdf has a password on the server, so the first print tap creates no job and asks
		// for the password instead.
		click(app, R.id.cloudprint_fab_print);
		assertNull(jobs());
		assertTrue(app.visibleTexts().contains("This document is protected by a password."));
		// Typing the password from DATA into the dialog and confirming prints the job with the
		// document's 3 pages.
		AppDriver.find(app.shownDialog().getWindow().getDecorView(), EditText.class).setText("secret");
		assertTrue(app.tap("OK"));
		assertEquals(1, jobs().size());
		assertEquals(3, jobs().get(0).getAsJsonObject().get("pages").getAsInt());
	}

	@Test
	public void previewShowsEachPageOfTheDocument() throws Exception {
		// The server's files directory may not exist yet, so it is created before the page image
		// is copied in.
		server.file("page.png").getParentFile().mkdirs();
		Files.copy(new File("stubs/server/data/page.png").toPath(), server.file("page.png").toPath());
		AppDriver app = share(file("notes.txt", "two pages"));
		click(app, R.id.cloudprint_fab_preview);
		assertEquals(GenericActivity.class, app.current().getClass());
		assertTrue(app.visibleTexts().contains("Page 1 of 2"));
		// Previewing shows the pages without submitting a job.
		assertNull(jobs());
	}

	@Test
	public void fileOverTheSizeLimitIsRefusedBeforeUpload() throws Exception {
		// Restarts the server with a 10-byte limit. The content is 19 bytes, so it is refused
		// before any upload.
		server.start(DATA.formatted(10));
		AppDriver app = share(file("notes.txt", "more than ten bytes"));
		assertTrue(app.visibleTexts().contains("File too big"));
		assertTrue(server.store().uploads("cloudprint").isEmpty());
	}

	@Test
	public void chosenSettingsAreKeptUntilReset() throws Exception {
		AppDriver app = share(file("notes.txt", "two pages"));
		// Reset is offered only once a setting differs from the defaults.
		assertFalse(hasMenu(app, "Reset"));
		assertTrue(app.tap("Black and white"));
		choose(app, "Color");
		click(app, R.id.cloudprint_fab_print);
		assertEquals("COLOR", jobs().get(0).getAsJsonObject().get("color").getAsString());

		// Sharing the file again shows Color, so the chosen setting was kept. Reset then restores
		// black and white and hides itself again.
		app = share(file("notes.txt", "two pages"));
		assertTrue(app.visibleTexts().contains("Color"));
		assertTrue(app.tap("Reset"));
		assertTrue(app.visibleTexts().contains("Black and white"));
		assertFalse(hasMenu(app, "Reset"));
	}

	@Test
	public void pageRangeAddsItsPagesAndPrintsThem() throws Exception {
		AppDriver app = share(file("notes.txt", "two pages"));
		assertTrue(app.tap("All pages"));
		choose(app, "Page range");
		assertTrue(app.visibleTexts().containsAll(List.of("From page", "To page")));
		// With the range fields left as they are, the job prints from page 1 to page 1, so 1 page.
		click(app, R.id.cloudprint_fab_print);
		JsonObject job = jobs().get(0).getAsJsonObject();
		assertEquals(1, job.get("pageFrom").getAsInt());
		assertEquals(1, job.get("pageTo").getAsInt());
		assertEquals(1, job.get("pages").getAsInt());
	}

	@Test
	public void settingsWithoutTheirFirstChoiceStillShowTheirDependentSettings() throws Exception {
		// Replaces the setting list so that pages per sheet, layout direction and order have only
		// the values shown, and page range has no all-pages choice. Each setting must still show,
		// along with its dependent From page and To page fields.
		server.store().section("cloudprint").add("availableConfigs", JsonParser.parseString("""
				["CloudPrintNbPagesPerSheet.TWO", "CloudPrintNbPagesPerSheet.FOUR", "LayoutDirection.LEFT_TO_RIGHT",
				 "LayoutDirection.RIGHT_TO_LEFT", "DirectionOrder.ROW", "DirectionOrder.COLUMN", "PageRangeConfig.PAGE_RANGE"]"""));
		AppDriver app = share(file("notes.txt", "two pages"));
		assertTrue(app.visibleTexts().containsAll(List.of("2 pages per sheet", "Left to right", "By rows", "Page range", "From page", "To page")));
	}

	/** Landing page, then the account. */
	private AppDriver openAccount() {
		AppDriver app = open();
		assertTrue(app.tap("Account"));
		return app;
	}

	@Test
	public void creditShowsBalanceAndHistory() {
		AppDriver app = openAccount();
		// The print balance of 30 is shown as credits, and the +50 transaction appears in the
		// history.
		assertTrue(app.visibleTexts().containsAll(List.of("30", "credits", "Recharge", "Print account history", "+50")));
	}

	@Test
	public void rechargeMovesTheAmountWithTheRatio() {
		AppDriver app = openAccount();
		click(app, R.id.cloudprint_button);
		// Enters 1 in the amount field. The test taps Transfer twice before the balances change.
		AppDriver.find(app.current().getWindow().getDecorView(), EditText.class).setText("1");
		app.settle();
		assertTrue(app.tap("Transfer"));
		assertTrue(app.tap("Transfer"));
		// The personal balance drops by 1, from 20 to 19. The print balance rises by 1 × 10
		// credits, from 30 to 40.
		assertEquals(19, alice().get("personalBalance").getAsDouble(), 0);
		assertEquals(40, alice().get("printBalance").getAsDouble(), 0);
		// The new balance "40" is checked only after a second of app time has been run.
		later(app, 1000);
		assertTrue(app.visibleTexts().contains("40"));
	}

	@Test
	public void refusedRechargeShowsTheServersMessage() {
		AppDriver app = openAccount();
		click(app, R.id.cloudprint_button);
		// 30 is above the personal balance of 20. The server refuses, its message is shown, and
		// the personal balance stays at 20.
		AppDriver.find(app.current().getWindow().getDecorView(), EditText.class).setText("30");
		app.settle();
		assertTrue(app.tap("Transfer"));
		assertTrue(app.tap("Transfer"));
		assertTrue(app.visibleTexts().contains("The personal account cannot cover this transfer."));
		assertEquals(20, alice().get("personalBalance").getAsDouble(), 0);
	}

	@Test
	public void silentRefreshReloadsTheBalance() {
		AppDriver app = openAccount();
		// Changes the print balance in the store, so "12" can only appear if refreshAccount makes
		// the app fetch again.
		alice().addProperty("printBalance", 12);
		app.openUrl("pchepvs://cloudprint.plugin.valrivik.org/refreshAccount");
		assertTrue(app.visibleTexts().contains("12"));
	}
}
