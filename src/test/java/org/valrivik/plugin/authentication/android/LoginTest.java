/*
 * Runs the app under Robolectric against a server rule started with the shared account data, and
 * checks native login from the home screen's login cell and from a call answered 401, a failed
 * login, and the second-factor prompt. Each test begins in startApp with a launch as a returning
 * user, so it has no token yet. logIn fills and submits the form and settles the app. Assertions
 * compare the app's stored refresh token with the user the server maps that token to, and check
 * the calls the server received.
 */
package org.valrivik.plugin.authentication.android;

import android.content.Context;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.valrivik.platform.android.R;
import org.valrivik.platform.android.secure.SecureModel;
import org.valrivik.plugin.dashboard.android.DashboardMainActivity;
import org.valrivik.stubs.host.AppDriver;
import org.valrivik.stubs.host.StandInServer;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.valrivik.plugin.authentication.android.Accounts.app;
import static org.valrivik.plugin.authentication.android.Accounts.logIn;

/** Login dispatch and native login, from the home screen's login cell and from any call answered 401. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@Rule
	public StandInServer server = new StandInServer();
	private AppDriver app;

	@Before
	public void startApp() throws Exception {
		// The empty extra leaves the authentication section with only the accounts, and the home
		// still requires login, so the home shows its login cell.
		Accounts.start(server, "");
		app = server.launchAsReturningUser();
	}

	@Test
	public void homeLoginCellLogsInAndTheHomeLoads() {
		assertTrue(app.visibleTexts().contains("Log in to see your personal content."));
		assertTrue(app.tap("Log in"));
		assertEquals(LoginActivity.class, app.current().getClass());

		logIn(app, "alice", "alice-pass");

		assertEquals(DashboardMainActivity.class, app.current().getClass());
		assertTrue(app.visibleTexts().contains("Campus map"));
		// the refresh token is kept encrypted by SecureModel, with its key in the key store
		String stored = app().getSharedPreferences("GlobalModel", Context.MODE_PRIVATE).getString("AUTH_REFRESH_TOKEN_null", null);
		// The raw preference must not hold the plain token text; decrypting it with SecureModel
		// over the app's model must give a token the server maps to the user.
		assertFalse(stored.contains("rt-"));
		assertEquals("alice", server.store().userForRefreshToken(new SecureModel(app().getModel()).decrypt(stored)));
	}

	@Test
	public void callAnswered401OpensLoginThenSucceeds() {
		// a home-screen widget's link needs a session the app does not have
		server.failNext("dashboard", 401);
		// failNext makes the next dashboard call answer 401, and the app must turn that answer
		// into its login screen.
		app.openUrl("pchepvs://dashboard.plugin.valrivik.org/redirectUrl?pluginId=dashboard&redirectUrl=main");
		assertEquals(LoginActivity.class, app.current().getClass());

		logIn(app, "alice", "alice-pass");

		List<String> calls = server.calls();
		// Only the last two calls are compared because launching makes earlier ones; after login
		// the refresh token is fetched, then the dashboard call is made again.
		assertEquals(List.of("authentication.getRefreshToken", "dashboard.getPluginUrl"), calls.subList(calls.size() - 2, calls.size()));
	}

	@Test
	public void badCredentialsShowAnErrorAndClearThePassword() {
		app.tap("Log in");
		logIn(app, "alice", "wrong");

		assertEquals(LoginActivity.class, app.current().getClass());
		assertTrue(app.visibleTexts().contains("Wrong username or password."));
		// After a failure the password field is emptied and the username kept, and no refresh
		// token is stored.
		assertEquals("", ((TextView) app.current().findViewById(R.id.auth_password_field)).getText().toString());
		assertEquals("alice", ((TextView) app.current().findViewById(R.id.auth_username_field)).getText().toString());
		assertNull(app().getRefreshToken(null));
	}

	@Test
	public void secondFactorIsAskedThenSentWithTheCredentials() {
		app.tap("Log in");
		logIn(app, "bob", "bob-pass");
		// This account has a second factor in the shared data, so the correct password alone leads
		// to the code dialog instead of the home.
		assertTrue(app.visibleTexts().contains("Enter the verification code for bob."));

		Accounts.typeInDialog(app, "123456");
		assertTrue(app.tap("OK"));

		// The token stored after OK belongs to this account, so the code was accepted together
		// with the credentials.
		assertEquals("bob", server.store().userForRefreshToken(app().getRefreshToken(null)));
		assertEquals(DashboardMainActivity.class, app.current().getClass());
	}
}
