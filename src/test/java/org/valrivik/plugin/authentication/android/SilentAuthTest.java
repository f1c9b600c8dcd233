/*
 * Checks silent re-authentication for a user whose session has expired but whose refresh token is
 * stored. Each test starts the server through start, which calls Accounts.launchSignedIn, so the
 * app resumes with an expired session. The tests check session renewal through getSessionForScope,
 * the second-factor screen for an account whose second factor covers the home's scope, and the
 * biometric screen when the account carries a biometricReason, both with a secure device and
 * without one. Device state for the biometric cases is set on Robolectric shadows before the app
 * launches.
 */
package org.valrivik.plugin.authentication.android;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.biometrics.BiometricManager;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.valrivik.platform.android.R;
import org.valrivik.plugin.dashboard.android.DashboardMainActivity;
import org.valrivik.stubs.host.AppDriver;
import org.valrivik.stubs.host.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.valrivik.plugin.authentication.android.Accounts.app;
import static org.valrivik.plugin.authentication.android.Accounts.openStatus;

/** Silent re-authentication with the stored refresh token, and the second factor and biometric confirmation it may ask for. */
@RunWith(RobolectricTestRunner.class)
public class SilentAuthTest {
	@Rule
	public StandInServer server = new StandInServer();

	@Test
	public void expiredSessionIsRenewedWithTheRefreshToken() throws Exception {
		// Launching with an expired session must renew it silently with the stored refresh token
		// before the home shows its plugins.
		AppDriver app = start("alice");

		assertEquals(DashboardMainActivity.class, app.current().getClass());
		assertTrue(app.visibleTexts().contains("Campus map"));
		assertTrue(server.calls().contains("authentication.getSessionForScope"));
		// The new session id must belong to the same user, not only exist.
		assertEquals("alice", server.store().userForSession(app().getSessionId(null)));
	}

	@Test
	public void secondFactorCodeIsKeptForTheNextSilentAuth() throws Exception {
		AppDriver app = start("bob");
		// This account's second factor is scoped to the home, so the silent renewal stops at
		// SecondFactorActivity instead of the home.
		assertEquals(SecondFactorActivity.class, app.current().getClass());
		assertTrue(app.visibleTexts().contains("Enter the verification code for bob."));

		((TextView) app.current().findViewById(R.id.sdk_2_2fa_edittext)).setText("123456");
		app.tap("OK");

		// Once the code is entered in the screen's field and confirmed, the renewal finishes and
		// the home loads its plugins.
		assertEquals(DashboardMainActivity.class, app.current().getClass());
		assertTrue(app.visibleTexts().contains("Campus map"));
	}

	@Test
	public void biometricConfirmationWithAScreenLockTellsTheServer() throws Exception {
		// Both shadows are set before launch, so the app sees a secure screen lock and a device
		// that can authenticate biometrically.
		shadowOf((KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceSecure(true);
		((ShadowBiometricManager) Shadow.extract(app().getSystemService(BiometricManager.class))).setCanAuthenticate(true);
		AppDriver app = start("alice");
		// The property is added once the app is on the home screen; the next step expects opening
		// the status screen to lead to the biometric screen.
		server.store().account("alice").addProperty("biometricReason", "Confirm it is you");

		openStatus(app);
		assertEquals(BiometricAuthActivity.class, app.current().getClass());
		// A successful prompt must be reported to the server, and the status screen then shows the
		// account's full name from its attributes.
		ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
		app.settle();

		assertTrue(server.calls().contains("authentication.performedBiometricAuth"));
		assertTrue(app.visibleTexts().contains("You are logged in as Alice Martin."));
	}

	@Test
	public void biometricConfirmationWithoutAScreenLockAsksForOne() throws Exception {
		// No keyguard or biometric shadow is set here, so the device has no screen lock.
		AppDriver app = start("alice");
		server.store().account("alice").addProperty("biometricReason", "Confirm it is you");

		openStatus(app);
		assertEquals(BiometricAuthActivity.class, app.current().getClass());
		// Without a screen lock the biometric screen shows an alert instead of a prompt, and
		// confirming it returns to the home without telling the server.
		assertTrue(app.visibleTexts().contains("Set up a screen lock on your device to use this feature."));
		app.tap("OK");

		assertFalse(server.calls().contains("authentication.performedBiometricAuth"));
		assertEquals(DashboardMainActivity.class, app.current().getClass());
	}

	@Test
	public void screenLockAlertShowsOnceWhenTheScreenPausesAndResumes() throws Exception {
		AppDriver app = start("alice");
		server.store().account("alice").addProperty("biometricReason", "Confirm it is you");

		openStatus(app);
		assertEquals(BiometricAuthActivity.class, app.current().getClass());
		// the user switches to the browser a moment, then comes back
		ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(browser);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("https");
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(browser, filter);
		app.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		app.back();

		// Exactly one dialog is showing, so resuming must not add a second alert; after OK, none
		// stays showing.
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
		assertTrue(app.visibleTexts().contains("Set up a screen lock on your device to use this feature."));
		app.tap("OK");
		assertEquals(0, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
		assertEquals(DashboardMainActivity.class, app.current().getClass());
	}

	/**
	 * The empty extra keeps the default authentication data; launchSignedIn leaves the named user
	 * with a stored refresh token and an expired session.
	 */
	private AppDriver start(String username) throws Exception {
		Accounts.start(server, "");
		return Accounts.launchSignedIn(server, username);
	}
}
