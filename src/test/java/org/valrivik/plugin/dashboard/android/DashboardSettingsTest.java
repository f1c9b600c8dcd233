/*
 * Checks the settings screen reached from the home: its exact entries, where each one leads, and
 * the about page. The about page's HTML is loaded into a WebView, and its links go through the
 * app's URL router to an outside app. shownFragment digs the displayed fragment out of two nested
 * fragment managers.
 */
package org.valrivik.plugin.dashboard.android;

import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.valrivik.platform.android.core.ConfigFragment;
import org.valrivik.plugin.authentication.android.StatusFragment;
import org.valrivik.stubs.host.AppDriver;
import org.valrivik.stubs.host.StandInServer;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dashboard's settings, reached from the home screen, and the screens it opens (about included). */
@RunWith(RobolectricTestRunner.class)
public class DashboardSettingsTest {
	@Rule
	public StandInServer server = new StandInServer();

	@Before
	public void startServer() throws Exception {
		// showInSettings puts this banner's text in the settings list, between the title and
		// About.
		server.start("{\"dashboard\": {\"banners\": [{\"id\": \"news\", \"text\": \"Campus news\", \"showInSettings\": true}],"
				+ "\"plugins\": [{\"pluginId\": \"map\", \"name\": \"Map\"}]}}");
	}

	/** The fragment a GenericActivity shows under its toolbar. */
	private static Class<?> shownFragment(AppDriver app) {
		Fragment generic = ((FragmentActivity) app.current()).getSupportFragmentManager().getFragments().get(0);
		// The activity's first fragment hosts the screen, and its first child fragment is the one
		// shown. Either list being empty throws IndexOutOfBoundsException.
		return generic.getChildFragmentManager().getFragments().get(0).getClass();
	}

	@Test
	public void settingsListBannersAndOpenAccountAndDeveloperConfiguration() {
		AppDriver app = server.launchAsReturningUser();
		assertTrue(app.tap("Settings"));
		assertEquals(List.of("Settings", "Campus news", "About", "Privacy", "Account", "Developer configuration"), app.visibleTexts());

		assertTrue(app.tap("Account"));
		assertEquals(StatusFragment.class, shownFragment(app));
		// back returns to the settings list, so the next entry can be tapped.
		app.back();
		assertTrue(app.tap("Developer configuration"));
		assertEquals(ConfigFragment.class, shownFragment(app));
		app.back();
		assertTrue(app.tap("Privacy"));
		assertEquals(DashboardPrivacyConsentActivity.class, app.current().getClass());
	}

	@Test
	public void aboutShowsAppVersionAndSupportAndOpensLinksThroughTheRouter() {
		AppDriver app = server.launchAsReturningUser();
		assertTrue(app.tap("Settings"));
		assertTrue(app.tap("About"));
		assertEquals(DashboardAboutFragment.class, shownFragment(app));
		assertTrue(app.visibleTexts().contains("About"));
		WebView web = (WebView) ((FragmentActivity) app.current()).getSupportFragmentManager().getFragments().get(0)
				.getChildFragmentManager().getFragments().get(0).getView();
		// The page was loaded as data, so its HTML is read from the last loadDataWithBaseURL call.
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("<h1>ValriVik</h1>") && html.contains("<p>12.17.1</p>") && html.contains("Contact and support"));

		String link = "pchepvs://platform.valrivik.org/osOpenUrl?url=mailto%3Asupport%40valrivik.org";
		assertTrue(html.contains(link));
		// Calling the WebView client directly mimics a tap on the link; the router must decode the
		// url parameter into the address it sends outside.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
		app.settle();
		assertEquals("mailto:support@valrivik.org", app.outside().get(0).getDataString());
	}
}
