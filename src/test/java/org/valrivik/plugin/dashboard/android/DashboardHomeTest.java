/*
 * Checks how the home screen loads its plugin list from the server: after the consent gate on a
 * first launch, when the dashboard call fails with nothing saved, and when it fails after a launch
 * that succeeded.
 */
package org.valrivik.plugin.dashboard.android;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.valrivik.stubs.host.AppDriver;
import org.valrivik.stubs.host.StandInServer;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DashboardHomeTest {
	@Rule
	public StandInServer server = new StandInServer();

	@Before
	public void startServer() throws Exception {
		server.start("{\"dashboard\": {\"plugins\": ["
				+ "{\"pluginId\": \"food\", \"name\": \"Lunch menus\"},"
				+ "{\"pluginId\": \"map\", \"name\": \"Campus map\"},"
				+ "{\"pluginId\": \"directory\", \"name\": \"People\"}]}}");
	}

	@Test
	public void launcherShowsHomeWithServerPlugins() {
		AppDriver app = server.launch();
		// launch() starts as a new user, so the consent gate must be accepted before the home
		// appears.
		assertTrue(app.tap("Accept"));
		assertEquals(DashboardMainActivity.class, app.current().getClass());
		assertTrue(app.visibleTexts().containsAll(List.of("Lunch menus", "Campus map", "People")));
	}

	@Test
	public void serverErrorShowsErrorCellAndRetryReloads() {
		// the home screen asks for its configuration once when it opens
		server.failNext("dashboard", 500);
		AppDriver app = server.launchAsReturningUser();
		assertTrue(app.visibleTexts().contains("Retry"));
		assertFalse(app.visibleTexts().contains("People"));
		// failNext fails only the next dashboard call, so the request made by Retry succeeds and
		// the list appears.
		assertTrue(app.tap("Retry"));
		assertTrue(app.visibleTexts().contains("People"));
	}

	@Test
	public void serverErrorWithCacheKeepsTheLastHome() {
		// This first, successful launch leaves a home behind for the failing launch to fall back
		// on.
		server.launchAsReturningUser();
		server.failNext("dashboard", 500);
		AppDriver app = server.launchAsReturningUser();
		assertTrue(app.visibleTexts().containsAll(List.of("Lunch menus", "Campus map", "People")));
		assertFalse(app.visibleTexts().contains("Retry"));
	}
}
