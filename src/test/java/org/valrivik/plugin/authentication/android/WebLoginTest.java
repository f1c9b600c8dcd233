/*
 * Covers the web, external-browser and URL login variants. The test plays the browser: submit
 * fetches the server's login page, checks its form, posts the form without following the redirect
 * and returns its Location header. follow offers that URL to the web view's client, which may take
 * it over, and otherwise loads it, then settles the app. For the web and external variants, tokens
 * and sessions are read under the variant's name, such as "web" or "external". installBrowser
 * registers a browsable activity so the external variant has a browser to send its intent to.
 */
package org.valrivik.plugin.authentication.android;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.CookieManager;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;
import org.valrivik.plugin.dashboard.android.DashboardMainActivity;
import org.valrivik.stubs.host.AppDriver;
import org.valrivik.stubs.host.StandInServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.valrivik.plugin.authentication.android.Accounts.app;

/**
 * Web, external-browser and URL login: the authentication variants "web", "external" and "url"
 * sign in that way. The test plays the browser: it sends the stand-in's login form and follows
 * its answer.
 */
@RunWith(RobolectricTestRunner.class)
public class WebLoginTest {
	@Rule
	public StandInServer server = new StandInServer();
	private AppDriver app;

	@Before
	public void startApp() throws Exception {
		Accounts.start(server, "");
		app = server.launchAsReturningUser();
	}

	@Test
	public void webLoginStoresTheCodeAndTheHomeThenGetsASession() throws Exception {
		// The home's URI with the web variant shows its login cell; tapping it opens a screen
		// whose WebView has loaded the server's login page.
		app.openUrl("pchepvs://dashboard.plugin.valrivik.org/web/main");
		app.tap("Log in");
		WebView page = AppDriver.find(app.current().getWindow().getDecorView(), WebView.class);

		// The credentials are posted for the web view, and the redirect that answers them is
		// handed to the app's web client.
		follow(page, submit(shadowOf(page).getLastLoadedUrl(), "username=alice&password=alice-pass"));

		// the code is the refresh token; the home's call, answered 401 for the session "{}", then
		// gets a session with it
		assertEquals("alice", server.store().userForRefreshToken(app().getRefreshToken("web")));
		assertTrue(server.calls().contains("authentication.getSessionForScope"));
		// The session renewed with that refresh token is kept under the same variant name and
		// belongs to the same user.
		assertEquals("alice", server.store().userForSession(app().getSessionId("web")));
		assertEquals(DashboardMainActivity.class, app.current().getClass());
		assertTrue(app.visibleTexts().contains("Campus map"));
	}

	@Test
	public void accessDeniedClearsTheWebDataAndReloadsTheLoginPage() throws Exception {
		app.openUrl("pchepvs://dashboard.plugin.valrivik.org/web/main");
		app.tap("Log in");
		WebView page = AppDriver.find(app.current().getWindow().getDecorView(), WebView.class);
		// The start URL is kept and a cookie set for it; moving to a blank page makes a later
		// reload of the start URL visible in getLastLoadedUrl.
		String start = shadowOf(page).getLastLoadedUrl();
		CookieManager.getInstance().setCookie(start, "portal=1");
		page.loadUrl("about:blank");

		// Posting cancel instead of credentials makes the server redirect with a refusal.
		follow(page, submit(start, "cancel=1"));

		assertEquals(LoginActivity.class, app.current().getClass());
		// On refusal the login page is loaded again, its cookies are removed, and no refresh token
		// is stored.
		assertEquals(start, shadowOf(page).getLastLoadedUrl());
		assertNull(CookieManager.getInstance().getCookie(start));
		assertNull(app().getRefreshToken("web"));
	}

	@Test
	public void externalLoginGetsTheCodeBackFromTheBrowser() throws Exception {
		// The app must send its login intent to this installed browser's package, as the later
		// assertion on getPackage checks.
		installBrowser("com.android.chrome");
		app.openUrl("pchepvs://dashboard.plugin.valrivik.org/external/main");
		app.tap("Log in");
		Intent browser = app.outside().get(app.outside().size() - 1);
		assertEquals("com.android.chrome", browser.getPackage());

		// The form is posted to the page the app sent to the browser, and the redirect is opened
		// as if it came from outside the app.
		app.openFromOutside(submit(browser.getDataString(), "username=alice&password=alice-pass"));

		assertEquals("alice", server.store().userForRefreshToken(app().getRefreshToken("external")));
		assertEquals(DashboardMainActivity.class, app.current().getClass());
		assertTrue(app.visibleTexts().contains("Campus map"));
	}

	@Test
	public void urlLoginOpensTheSignInPageAndCloses() {
		app.openUrl("pchepvs://authentication.plugin.valrivik.org/url/login");

		// The URL variant only sends the sign-in page out of the app and leaves no LoginActivity
		// in front.
		assertEquals("https://valrivik.org/login", app.outside().get(app.outside().size() - 1).getDataString());
		assertFalse(app.current() instanceof LoginActivity);
	}

	/** Posts the login form of the stand-in's page, as a browser does; returns where it sends the browser next. */
	private static String submit(String page, String form) throws IOException {
		HttpURLConnection get = (HttpURLConnection) new URL(page).openConnection();
		// The page must contain a form posting to the web_login action; submit fails here if it
		// does not.
		assertTrue(new String(get.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("action=\"?action=web_login\""));
		// The post goes to the page URL up to its first question mark plus the action query, so
		// the page URL must contain a question mark, or substring throws.
		HttpURLConnection post = (HttpURLConnection) new URL(page.substring(0, page.indexOf('?')) + "?action=web_login").openConnection();
		// Redirects are not followed, so the 302 and its Location header stay readable instead of
		// being fetched.
		post.setInstanceFollowRedirects(false);
		post.setDoOutput(true);
		post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = post.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(302, post.getResponseCode());
		return post.getHeaderField("Location");
	}

	/** The web view goes to the URL: the app's client may take it over. */
	private void follow(WebView page, String url) {
		// A true result means the app's client handled the URL; otherwise it loads as a web view
		// would load it.
		if (!shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url)) {
			page.loadUrl(url);
		}
		// Settling lets the work the client started finish before the test asserts.
		app.settle();
	}

	private void installBrowser(String packageName) {
		// The activity answers view intents for http and https in the default and browsable
		// categories, so intents for web pages resolve to it.
		ShadowPackageManager packages = shadowOf(app().getPackageManager());
		ComponentName browser = new ComponentName(packageName, packageName + ".Main");
		packages.addActivityIfNotPresent(browser);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addCategory(Intent.CATEGORY_BROWSABLE);
		filter.addDataScheme("http");
		filter.addDataScheme("https");
		packages.addIntentFilterForActivity(browser, filter);
	}
}
