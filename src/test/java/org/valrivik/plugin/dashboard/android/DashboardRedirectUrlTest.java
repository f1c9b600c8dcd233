package org.valrivik.plugin.dashboard.android;

import android.content.Intent;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.valrivik.platform.android.core.AppLinkActivity;
import org.valrivik.platform.android.core.GlobalContext;
import org.valrivik.platform.android.enums.PrivacyUserConsent;
import org.valrivik.stubs.host.AppDriver;
import org.valrivik.stubs.server.StubServer;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Redirect links (getPluginUrl) and incoming app links. */
@RunWith(RobolectricTestRunner.class)
public class DashboardRedirectUrlTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private StubServer server;
	private AppDriver app;

	@Before
	public void launch() throws Exception {
		File data = folder.newFile("data.json");
		Files.writeString(data.toPath(), "{\"dashboard\": {\"appLinks\": {\"https://app.valrivik.org/menus\": \"pchepvs://library.plugin.valrivik.org/main\"},"
				+ "\"plugins\": [{\"pluginId\": \"library\", \"name\": \"Library\"}]}}");
		server = new StubServer().start(data);
		((GlobalContext) RuntimeEnvironment.getApplication()).getModel().setPrivacyUserConsent(PrivacyUserConsent.GRANTED);
		app = AppDriver.launch(server.baseUrl());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private String lastOpened() {
		return app.outside().get(app.outside().size() - 1).getDataString();
	}

	@Test
	public void redirectLinkOpensThePluginUrlTheServerGives() {
		app.openUrl("pchepvs://dashboard.plugin.valrivik.org/redirectUrl?pluginId=library&redirectUrl=menus");
		assertEquals("pchepvs://library.plugin.valrivik.org/menus", lastOpened());
		assertTrue(server.calls().contains("dashboard.getPluginUrl"));
		assertEquals(DashboardMainActivity.class, app.current().getClass());

		// without a redirectUrl, the plugin's own URL
		app.openUrl("pchepvs://dashboard.plugin.valrivik.org/redirectUrl?pluginId=library");
		assertEquals("pchepvs://library.plugin.valrivik.org/main", lastOpened());
	}

	@Test
	public void appLinksAreConvertedOrElseAskedToTheServer() {
		app.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.valrivik.org/library.plugin.valrivik.org/main?day=2")));
		assertEquals(AppLinkActivity.class, app.started().get(app.started().size() - 1).getClass());
		assertEquals("pchepvs://library.plugin.valrivik.org/main?day=2", lastOpened());
		assertFalse(server.calls().contains("dashboard.getPluginUrl"));

		app.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.valrivik.org/menus/today")));
		assertTrue(server.calls().contains("dashboard.getPluginUrl"));
		assertEquals("pchepvs://library.plugin.valrivik.org/main/today", lastOpened());
		assertEquals(DashboardMainActivity.class, app.current().getClass());
	}
}
