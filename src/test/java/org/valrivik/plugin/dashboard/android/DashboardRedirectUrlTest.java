/*
 * Checks how plugin URLs are resolved. The dashboard redirectUrl link asks the server through
 * dashboard.getPluginUrl. An incoming https app link is converted locally when its path starts
 * with a plugin host; otherwise it is resolved with the server, using the appLinks table. launch
 * starts the server and a returning user before each test.
 */
package org.valrivik.plugin.dashboard.android;

import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.valrivik.platform.android.core.AppLinkActivity;
import org.valrivik.stubs.host.AppDriver;
import org.valrivik.stubs.host.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Redirect links (getPluginUrl) and incoming app links. */
@RunWith(RobolectricTestRunner.class)
public class DashboardRedirectUrlTest {
	@Rule
	public StandInServer server = new StandInServer();
	private AppDriver app;

	@Before
	public void launch() throws Exception {
		// appLinks maps an https prefix to a plugin URL; the path after the prefix is carried over
		// onto it.
		server.start("{\"dashboard\": {\"appLinks\": {\"https://app.valrivik.org/menus\": \"pchepvs://library.plugin.valrivik.org/main\"},"
				+ "\"plugins\": [{\"pluginId\": \"library\", \"name\": \"Library\"}]}}");
		app = server.launchAsReturningUser();
	}

	@Test
	public void redirectLinkOpensThePluginUrlTheServerGives() {
		app.openUrl("pchepvs://dashboard.plugin.valrivik.org/redirectUrl?pluginId=library&redirectUrl=menus");
		// The redirectUrl value becomes the path under the plugin's host.
		assertEquals("pchepvs://library.plugin.valrivik.org/menus", app.lastOpened());
		assertTrue(server.calls().contains("dashboard.getPluginUrl"));
		assertEquals(DashboardMainActivity.class, app.current().getClass());

		// without a redirectUrl, the plugin's own URL
		app.openUrl("pchepvs://dashboard.plugin.valrivik.org/redirectUrl?pluginId=library");
		assertEquals("pchepvs://library.plugin.valrivik.org/main", app.lastOpened());
	}

	@Test
	public void appLinksAreConvertedOrElseAskedToTheServer() {
		app.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.valrivik.org/library.plugin.valrivik.org/main?day=2")));
		assertEquals(AppLinkActivity.class, app.started().get(app.started().size() - 1).getClass());
		assertEquals("pchepvs://library.plugin.valrivik.org/main?day=2", app.lastOpened());
		// The converted link keeps its query and needs no server call.
		assertFalse(server.calls().contains("dashboard.getPluginUrl"));

		app.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.valrivik.org/menus/today")));
		assertTrue(server.calls().contains("dashboard.getPluginUrl"));
		// After the mapped prefix, /today is appended to the plugin URL the table gives.
		assertEquals("pchepvs://library.plugin.valrivik.org/main/today", app.lastOpened());
		assertEquals(DashboardMainActivity.class, app.current().getClass());
	}
}
