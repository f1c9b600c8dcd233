/*
 * Starts the app against a dashboard whose replies carry X-PC-* headers and checks their effects.
 * These are window flags and brightness, values kept in the global model and context, intents
 * handed out, and elements added to the screen such as the banner, the toolbar menu and the error
 * message with its button. Headers are given to launch as name and value pairs and built into the
 * JSON seed that StandInServer serves.
 */
package org.valrivik.platform.android.core;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.valrivik.platform.android.R;
import org.valrivik.stubs.host.AppDriver;
import org.valrivik.stubs.host.StandInServer;
import org.valrivik.stubs.server.PluginService;

import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Hints the server sends in the headers of any reply, here the home screen's configuration call. */
@RunWith(RobolectricTestRunner.class)
public class ServerHintsTest {
	@Rule
	public StandInServer server = new StandInServer();

	/** Starts on the home screen, the dashboard's replies carrying these headers (single quotes stand for double). */
	private AppDriver launch(String... headers) throws Exception {
		JsonObject hints = new JsonObject();
		// Pairs are read two at a time; a trailing name without a value is dropped, since i + 1
		// must be in range. Example: ("A", "{'x': '1'}") gives A set to {"x": "1"}.
		for (int i = 0; i + 1 < headers.length; i += 2) {
			hints.addProperty(headers[i], headers[i + 1].replace('\'', '"'));
		}
		JsonObject dashboard = new JsonObject();
		dashboard.add("plugins", new JsonArray());
		dashboard.add("headers", hints);
		JsonObject data = new JsonObject();
		data.add("dashboard", dashboard);
		server.start(data.toString());
		return server.launchAsReturningUser();
	}

	/**
	 * Finds a toolbar menu item by its title text; the first match is returned, and the test fails
	 * when none matches.
	 */
	private static MenuItem item(AppDriver app, String title) {
		Menu menu = ((Toolbar) app.current().findViewById(R.id.sdk_toolbar)).getMenu();
		for (int i = 0; i < menu.size(); i++) {
			if (title.equals(menu.getItem(i).getTitle().toString())) {
				return menu.getItem(i);
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	@Test
	public void hintsShapeTheScreenAndTheAppState() throws Exception {
		// The menu travels encoded inside a platform menu URI, as the value of its json parameter.
		String menu = "{'TITLE': 'More', 'OPTIONS': [{'TEXT': 'Report a problem', 'URL': 'https://example.org/report', 'ICON': 'DANGER', 'STYLE': 'WARNING'}]}";
		AppDriver app = launch(
				"X-PC-GENERIC-BANNER", "{'MESSAGE': 'Exam week', 'BUTTON': 'Details', 'URL': 'https://example.org/exams'}",
				"X-PC-SHAREABLE", "{'url': 'https://example.org/home'}",
				"X-PC-CONTEXT-MENU", "pchepvs://platform.valrivik.org/menu?json=" + PluginService.encode(menu.replace('\'', '"')),
				"X-PC-KEEP-SCREEN-ON", "1",
				"X-PC-PREVENT-SCREENSHOT", "1",
				"X-PC-OVERRIDE-BRIGHTNESS", "0.8",
				"X-PC-REQUIRE-LOCATION", "1",
				"X-PC-UPDATE-ACCENT-COLOR", "#FF8800",
				"X-PC-ADD-EVENTS-TICKET", "T-1",
				"X-PC-GA-SET-USER-PROPERTIES", "{'Faculty': 'SCI'}",
				"X-PC-OPEN-URL", "https://example.org/news",
				"X-PC-UPDATE-SESSID", "s-renewed");

		WindowManager.LayoutParams window = app.current().getWindow().getAttributes();
		assertTrue((window.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertTrue((window.flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
		// The header's "0.8" ends up as the window's screenBrightness; the delta allows for float
		// rounding.
		assertEquals(0.8f, window.screenBrightness, 0.001f);
		GlobalModel model = GlobalContext.get().getModel();
		assertTrue(model.getLocationSending());
		assertEquals("#FF8800", model.getAccentColorString());
		assertEquals(Set.of("T-1"), GlobalContext.get().getEventTickets());
		assertEquals("SCI", GlobalContext.getAnalyticsUserProperties().get("Faculty"));
		assertEquals("https://example.org/news", app.outside().get(0).getDataString());
		// X-PC-UPDATE-SESSID replaces the session id the context hands out.
		assertEquals("s-renewed", GlobalContext.get().getSessionId(null));

		assertTrue(app.visibleTexts().contains("Exam week"));
		assertTrue(app.tap("Details"));
		((MenuItemImpl) item(app, "Share")).invoke();
		((MenuItemImpl) item(app, "Report a problem")).invoke();
		// The banner button, the Share item and the menu option each hand out one intent, so after
		// settling they are the last three of outside(), in that order.
		app.settle();
		List<Intent> opened = app.outside();
		// Counting from the end skips the X-PC-OPEN-URL intent, handed out at launch as index 0.
		assertEquals("https://example.org/exams", opened.get(opened.size() - 3).getDataString());
		assertEquals("https://example.org/home", ((Intent) opened.get(opened.size() - 2).getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("https://example.org/report", opened.get(opened.size() - 1).getDataString());
	}

	@Test
	public void legitimateErrorIsShownWithItsButton() throws Exception {
		AppDriver app = launch(
				"X-PC-LEGITIMATE-ERROR", "The service is closed for maintenance.",
				"X-PC-LEGITIMATE-ERROR-BUTTON", "{'TEXT': 'Status page', 'URL': 'https://example.org/status'}");

		// The message is the raw header value, while the button header is JSON with TEXT and URL.
		assertTrue(app.visibleTexts().contains("The service is closed for maintenance."));
		assertTrue(app.tap("Status page"));
		assertEquals("https://example.org/status", app.outside().get(0).getDataString());
	}
}
