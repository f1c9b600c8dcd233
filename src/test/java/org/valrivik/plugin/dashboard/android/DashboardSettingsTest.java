package org.valrivik.plugin.dashboard.android;

import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.valrivik.platform.android.core.ConfigFragment;
import org.valrivik.platform.android.core.GlobalContext;
import org.valrivik.platform.android.enums.PrivacyUserConsent;
import org.valrivik.plugin.authentication.android.StatusFragment;
import org.valrivik.stubs.host.AppDriver;
import org.valrivik.stubs.server.StubServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dashboard's settings, reached from the home screen, and the screens it opens (about included). */
@RunWith(RobolectricTestRunner.class)
public class DashboardSettingsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private StubServer server;

	@Before
	public void startServer() throws Exception {
		File data = folder.newFile("data.json");
		Files.writeString(data.toPath(), "{\"dashboard\": {\"banners\": [{\"id\": \"news\", \"text\": \"Campus news\", \"showInSettings\": true}],"
				+ "\"plugins\": [{\"pluginId\": \"map\", \"name\": \"Map\"}]}}");
		server = new StubServer().start(data);
		((GlobalContext) RuntimeEnvironment.getApplication()).getModel().setPrivacyUserConsent(PrivacyUserConsent.GRANTED);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The fragment a GenericActivity shows under its toolbar. */
	private static Class<?> shownFragment(AppDriver app) {
		Fragment generic = ((FragmentActivity) app.current()).getSupportFragmentManager().getFragments().get(0);
		return generic.getChildFragmentManager().getFragments().get(0).getClass();
	}

	@Test
	public void settingsListBannersAndOpenAccountAndDeveloperConfiguration() {
		AppDriver app = AppDriver.launch(server.baseUrl());
		assertTrue(app.tap("Settings"));
		assertEquals(List.of("Settings", "Campus news", "About", "Privacy", "Account", "Developer configuration"), app.visibleTexts());

		assertTrue(app.tap("Account"));
		assertEquals(StatusFragment.class, shownFragment(app));
		app.back();
		assertTrue(app.tap("Developer configuration"));
		assertEquals(ConfigFragment.class, shownFragment(app));
		app.back();
		assertTrue(app.tap("Privacy"));
		assertEquals(DashboardPrivacyConsentActivity.class, app.current().getClass());
	}

	@Test
	public void aboutShowsAppVersionAndSupportAndOpensLinksThroughTheRouter() {
		AppDriver app = AppDriver.launch(server.baseUrl());
		assertTrue(app.tap("Settings"));
		assertTrue(app.tap("About"));
		assertEquals(DashboardAboutFragment.class, shownFragment(app));
		assertTrue(app.visibleTexts().contains("About"));
		WebView web = (WebView) ((FragmentActivity) app.current()).getSupportFragmentManager().getFragments().get(0)
				.getChildFragmentManager().getFragments().get(0).getView();
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("<h1>ValriVik</h1>") && html.contains("<p>12.17.1</p>") && html.contains("Contact and support"));

		String link = "pchepvs://platform.valrivik.org/osOpenUrl?url=mailto%3Asupport%40valrivik.org";
		assertTrue(html.contains(link));
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
		app.settle();
		assertEquals("mailto:support@valrivik.org", app.outside().get(0).getDataString());
	}
}
