package org.valrivik.plugin.authentication.android;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.valrivik.platform.android.R;
import org.valrivik.platform.android.core.GlobalContext;
import org.valrivik.platform.android.core.ValriVikActivity;
import org.valrivik.platform.android.enums.PrivacyUserConsent;
import org.valrivik.stubs.host.AppDriver;
import org.valrivik.stubs.server.StubServer;

import java.io.File;
import java.nio.file.Files;

/** Test data and steps shared by the sign-in tests. */
class Accounts {
	/** Alice signs in with a password; Bob also needs the code 123456 (and again for the home's sessions). */
	static final String ACCOUNTS = "\"accounts\": ["
			+ "{\"username\": \"alice\", \"password\": \"alice-pass\","
			+ " \"attributes\": {\"firstname\": \"Alice\", \"lastname\": \"Martin\", \"email\": \"alice@example.org\"}},"
			+ "{\"username\": \"bob\", \"password\": \"bob-pass\", \"secondFactor\": \"123456\", \"secondFactorScopes\": [\"dashboard\"],"
			+ " \"attributes\": {\"firstname\": \"Bob\", \"lastname\": \"Keller\"}}]";

	/** A server whose home needs a session; a returning user, who already gave consent. */
	static StubServer start(TemporaryFolder folder, String authenticationExtra) throws Exception {
		File data = folder.newFile("data.json");
		Files.writeString(data.toPath(), "{\"authentication\": {" + ACCOUNTS + authenticationExtra + "},"
				+ "\"dashboard\": {\"requireLogin\": true, \"plugins\": [{\"pluginId\": \"map\", \"name\": \"Campus map\"}]}}");
		GlobalContext.get().getModel().setPrivacyUserConsent(PrivacyUserConsent.GRANTED);
		return new StubServer().start(data);
	}

	/** Starts the app for a user who signed in earlier and whose session has expired since. */
	static AppDriver launchSignedIn(StubServer server, String username) {
		AppDriver.launch(server.baseUrl());
		app().setUsername(null, username);
		app().interactiveAuthFinished(null, "expired", server.store().newRefreshToken(username));
		return AppDriver.launch(server.baseUrl());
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
		editText(dialog.getWindow().getDecorView()).setText(text);
	}

	private static EditText editText(View view) {
		if (view instanceof EditText) {
			return (EditText) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				EditText found = editText(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
