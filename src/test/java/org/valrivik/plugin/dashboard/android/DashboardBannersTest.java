package org.valrivik.plugin.dashboard.android;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.valrivik.platform.android.core.GlobalContext;
import org.valrivik.platform.android.enums.PrivacyUserConsent;
import org.valrivik.plugin.dashboard.R;
import org.valrivik.stubs.host.AppDriver;
import org.valrivik.stubs.server.StubServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The server's banners on the home screen: tap, dismiss (kept), and the dismissed-banners screen. */
@RunWith(RobolectricTestRunner.class)
public class DashboardBannersTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private StubServer server;

	@Before
	public void startServer() throws Exception {
		File data = folder.newFile("data.json");
		Files.writeString(data.toPath(), "{\"dashboard\": {\"banners\": ["
				+ "{\"id\": \"exams\", \"title\": \"Exam session\", \"text\": \"Timetables are online\", \"url\": \"https://example.org/exams\"}],"
				+ "\"plugins\": [{\"pluginId\": \"map\", \"name\": \"Map\"}]}}");
		server = new StubServer().start(data);
		((GlobalContext) RuntimeEnvironment.getApplication()).getModel().setPrivacyUserConsent(PrivacyUserConsent.GRANTED);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void bannerOpensItsUrlAndOnceDismissedStaysInTheDismissedList() {
		AppDriver app = AppDriver.launch(server.baseUrl());
		assertTrue(app.tap("Timetables are online"));
		assertEquals("https://example.org/exams", app.outside().get(0).getDataString());

		app.current().findViewById(R.id.dashboard_banner_dismiss).performClick();
		app.settle();
		assertFalse(app.visibleTexts().contains("Exam session"));
		app = AppDriver.launch(server.baseUrl());
		assertFalse(app.visibleTexts().contains("Exam session"));
		assertTrue(app.visibleTexts().contains("Map"));

		assertTrue(app.tap("Settings"));
		assertTrue(app.tap("Dismissed messages"));
		assertEquals(List.of("Dismissed messages", "Exam session", "Timetables are online"), app.visibleTexts());
		assertTrue(app.tap("Exam session"));
		assertEquals("https://example.org/exams", app.outside().get(0).getDataString());
	}
}
