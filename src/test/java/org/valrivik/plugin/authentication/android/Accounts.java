package org.valrivik.plugin.authentication.android;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.valrivik.platform.android.R;
import org.valrivik.platform.android.core.GlobalContext;
import org.valrivik.platform.android.core.ValriVikActivity;
import org.valrivik.stubs.host.AppDriver;
import org.valrivik.stubs.host.StandInServer;

/** Test data and steps shared by the sign-in tests. */
class Accounts {
	/** Alice signs in with a password; Bob also needs the code 123456 (and again for the home's sessions). */
	static final String ACCOUNTS = "\"accounts\": ["
			+ "{\"username\": \"alice\", \"password\": \"alice-pass\","
			+ " \"attributes\": {\"firstname\": \"Alice\", \"lastname\": \"Martin\", \"email\": \"alice@example.org\"}},"
			+ "{\"username\": \"bob\", \"password\": \"bob-pass\", \"secondFactor\": \"123456\", \"secondFactorScopes\": [\"dashboard\"],"
			+ " \"attributes\": {\"firstname\": \"Bob\", \"lastname\": \"Keller\"}}]";

	/** Starts the server on data whose home needs a session. */
	static void start(StandInServer server, String authenticationExtra) throws Exception {
		server.start("{\"authentication\": {" + ACCOUNTS + authenticationExtra + "},"
				+ "\"dashboard\": {\"requireLogin\": true, \"plugins\": [{\"pluginId\": \"map\", \"name\": \"Campus map\"}]}}");
	}

	/** Starts the app for a user who signed in earlier and whose session has expired since. */
	static AppDriver launchSignedIn(StandInServer server, String username) {
		server.launchAsReturningUser();
		app().setUsername(null, username);
		app().interactiveAuthFinished(null, "expired", server.store().newRefreshToken(username));
		return server.launchAsReturningUser();
	}

	/** Opens the account status screen from the current one. */
	static void openStatus(AppDriver app) {
		((ValriVikActivity) app.current()).startGenericActivity(StatusFragment.class, null, false, false);
		app.settle();
	}

	static GlobalContext app() {
		return (GlobalContext) RuntimeEnvironment.getApplication();
	}

	/** Types the credentials into the login form shown and taps its log-in button. */
	static void logIn(AppDriver app, String username, String password) {
		((TextView) app.current().findViewById(R.id.auth_username_field)).setText(username);
		((TextView) app.current().findViewById(R.id.auth_password_field)).setText(password);
		app.current().findViewById(R.id.auth_login_button).performClick();
		app.settle();
	}

	/** Types into the text field of the dialog shown. */
	static void typeInDialog(AppDriver app, String text) {
		Dialog dialog = app.shownDialog();
		AppDriver.find(dialog.getWindow().getDecorView(), EditText.class).setText(text);
	}
}
