/*
 * Drives the home screen's single server banner through the app. Tapping it hands its URL to an
 * outside app, and dismissing it hides it on this launch and on later ones. Settings then lists it
 * under dismissed messages, where a tap opens the URL again.
 */
package org.valrivik.plugin.dashboard.android;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.valrivik.plugin.dashboard.R;
import org.valrivik.stubs.host.AppDriver;
import org.valrivik.stubs.host.StandInServer;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The server's banners on the home screen: tap, dismiss (kept), and the dismissed-banners screen. */
@RunWith(RobolectricTestRunner.class)
public class DashboardBannersTest {
	@Rule
	public StandInServer server = new StandInServer();

	@Before
	public void startServer() throws Exception {
		server.start("{\"dashboard\": {\"banners\": ["
				+ "{\"id\": \"exams\", \"title\": \"Exam session\", \"text\": \"Timetables are online\", \"url\": \"https://example.org/exams\"}],"
				+ "\"plugins\": [{\"pluginId\": \"map\", \"name\": \"Map\"}]}}");
	}

	@Test
	public void bannerOpensItsUrlAndOnceDismissedStaysInTheDismissedList() {
		AppDriver app = server.launchAsReturningUser();
		assertTrue(app.tap("Timetables are online"));
		// outside() lists the intents sent out of the app; index 0 is the banner tap, the first
		// thing opened in this launch.
		assertEquals("https://example.org/exams", app.outside().get(0).getDataString());

		app.current().findViewById(R.id.dashboard_banner_dismiss).performClick();
		// Without settle, the texts could be read before the dismissal redraws the home.
		app.settle();
		assertFalse(app.visibleTexts().contains("Exam session"));
		// A new launch must read the dismissal back from storage; Map shows that its home did
		// load.
		app = server.launchAsReturningUser();
		assertFalse(app.visibleTexts().contains("Exam session"));
		assertTrue(app.visibleTexts().contains("Map"));

		assertTrue(app.tap("Settings"));
		assertTrue(app.tap("Dismissed messages"));
		// Exact list: the screen title, then the banner's title and text, so any second entry
		// would fail the check.
		assertEquals(List.of("Dismissed messages", "Exam session", "Timetables are online"), app.visibleTexts());
		assertTrue(app.tap("Exam session"));
		assertEquals("https://example.org/exams", app.outside().get(0).getDataString());
	}
}
