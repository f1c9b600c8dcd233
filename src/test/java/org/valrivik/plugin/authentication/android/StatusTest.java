/*
 * Checks the account status screen. Before each test the user resumes with an expired session
 * through launchSignedIn and the status screen is opened over the home. The tests cover the shown
 * name and attributes, copying an attribute by long tap, opening the profile outside the app,
 * logging out with its confirmation and what it clears, and a failed logout. Effects are read from
 * the server store, the app's stored tokens, the files directory, the cookie manager, the shadowed
 * broadcasts and the intents the app sent outside.
 */
package org.valrivik.plugin.authentication.android;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.CookieManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.valrivik.stubs.host.AppDriver;
import org.valrivik.stubs.host.StandInServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.valrivik.plugin.authentication.android.Accounts.app;
import static org.valrivik.plugin.authentication.android.Accounts.logIn;
import static org.valrivik.plugin.authentication.android.Accounts.openStatus;

/** The account status screen: who is signed in, logout, and log-in when signed out. */
@RunWith(RobolectricTestRunner.class)
public class StatusTest {
	@Rule
	public StandInServer server = new StandInServer();
	private AppDriver app;

	@Before
	public void startSignedIn() throws Exception {
		Accounts.start(server, "");
		app = Accounts.launchSignedIn(server, "alice");
		// Opening the status screen after the silent renewal means every test starts with the user
		// signed in.
		openStatus(app);
	}

	@Test
	public void statusShowsTheAccountCopiesAnAttributeAndLinksTheProfile() {
		assertTrue(app.visibleTexts().containsAll(List.of("You are logged in as Alice Martin.", "email", "alice@example.org")));

		// A long tap on an attribute value puts that value in the clipboard's primary clip as its
		// first item.
		assertTrue(app.longTap("alice@example.org"));
		assertEquals("alice@example.org", ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE))
				.getPrimaryClip().getItemAt(0).getText().toString());

		assertTrue(app.tap("My profile"));
		// app.outside() lists intents the app sent out; its last entry is the profile page opened
		// by the link.
		assertEquals("https://valrivik.org/account/profile", app.outside().get(app.outside().size() - 1).getDataString());
	}

	@Test
	public void logoutEndsTheSessionAndClearsTheDeviceThenOffersLogIn() throws Exception {
		// The token, a file in the files directory and a cookie for the server are set before
		// logout so that their removal can be checked.
		String refreshToken = app().getRefreshToken(null);
		File kept = new File(app().getFilesDir(), "kept.txt");
		Files.writeString(kept.toPath(), "data");
		CookieManager.getInstance().setCookie(server.baseUrl(), "portal=1");

		// The first tap opens a confirmation dialog whose button has the same label; the second
		// tap confirms.
		assertTrue(app.tap("Log out"));
		assertTrue(app.visibleTexts().contains("Logging out deletes the data this app keeps on your device. Continue?"));
		assertTrue(app.tap("Log out"));

		// The server must no longer map the old refresh token to a user, so logout ended it on the
		// server too.
		assertNull(server.store().userForRefreshToken(refreshToken));
		assertNull(app().getRefreshToken(null));
		assertNull(app().getSessionId(null));
		assertFalse(kept.exists());
		assertNull(CookieManager.getInstance().getCookie(server.baseUrl()));
		// A broadcast carrying the dashboard's widget-refresh URI must be sent, so home-screen
		// widgets update after logout.
		assertTrue(shadowOf(app()).getBroadcastIntents().stream()
				.map(Intent::getDataString).anyMatch("pchepvs://dashboard.plugin.valrivik.org/refreshWidget"::equals));
		assertTrue(app.visibleTexts().contains("You are not logged in."));

		assertTrue(app.tap("Log in"));
		logIn(app, "alice", "alice-pass");
		assertTrue(app.visibleTexts().contains("You are logged in as Alice Martin."));
	}

	@Test
	public void logoutOnAServerErrorKeepsTheUserSignedIn() {
		app.tap("Log out");
		// The failure is set after the dialog opens, so only the logout call made by the
		// confirmation answers 500.
		server.failNext("authentication", 500);
		app.tap("Log out");

		assertTrue(app.visibleTexts().contains("Something went wrong. Please try again."));
		// On failure the token stays stored and the screen still shows the user as signed in.
		assertNotNull(app().getRefreshToken(null));
		assertTrue(app.visibleTexts().contains("You are logged in as Alice Martin."));
	}
}
