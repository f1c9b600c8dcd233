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
import org.valrivik.stubs.host.AppDriver;
import org.valrivik.stubs.server.StubServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DashboardHomeTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private StubServer server;

	@Before
	public void startServer() throws Exception {
		File data = folder.newFile("data.json");
		Files.writeString(data.toPath(), "{\"dashboard\": {\"plugins\": ["
				+ "{\"pluginId\": \"food\", \"name\": \"Lunch menus\"},"
				+ "{\"pluginId\": \"map\", \"name\": \"Campus map\"},"
				+ "{\"pluginId\": \"directory\", \"name\": \"People\"}]}}");
		server = new StubServer().start(data);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void launcherShowsHomeWithServerPlugins() {
		AppDriver app = AppDriver.launch(server.baseUrl());
		assertTrue(app.tap("Accept"));
		assertEquals(DashboardMainActivity.class, app.current().getClass());
		assertTrue(app.visibleTexts().containsAll(List.of("Lunch menus", "Campus map", "People")));
	}

	@Test
	public void serverErrorShowsErrorCellAndRetryReloads() {
		// a returning user: consent already given, so the launcher lands on the home screen
		((GlobalContext) RuntimeEnvironment.getApplication()).getModel().setPrivacyUserConsent(PrivacyUserConsent.GRANTED);
		// the home screen asks for its configuration when it shows
		server.failNext("dashboard", 500);
		AppDriver app = AppDriver.launch(server.baseUrl());
		assertTrue(app.visibleTexts().contains("Retry"));
		assertFalse(app.visibleTexts().contains("People"));
		assertTrue(app.tap("Retry"));
		assertTrue(app.visibleTexts().contains("People"));
	}
}
