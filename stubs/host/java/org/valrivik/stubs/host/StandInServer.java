package org.valrivik.stubs.host;

import org.junit.rules.TemporaryFolder;
import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;
import org.robolectric.RuntimeEnvironment;
import org.valrivik.platform.android.core.GlobalContext;
import org.valrivik.platform.android.enums.PrivacyUserConsent;
import org.valrivik.stubs.server.StubServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The stand-in server of one test, as a JUnit rule (test code, not part of the app): it starts on
 * the data the test gives (written to a data file in a temporary folder, with the files it serves
 * in the folder "data" beside it), starts the app from the launcher against itself, and stops
 * after the test.
 */
public class StandInServer extends StubServer implements TestRule {
	private final TemporaryFolder folder = new TemporaryFolder();

	@Override
	public Statement apply(Statement base, Description description) {
		return folder.apply(new Statement() {
			@Override
			public void evaluate() throws Throwable {
				try {
					base.evaluate();
				} finally {
					stop();
				}
			}
		}, description);
	}

	/** Writes the data file and starts on it; a server already started stops first (a restart on new data). */
	public void start(String json) throws IOException {
		stop();
		File data = new File(folder.getRoot(), "data.json");
		Files.writeString(data.toPath(), json);
		start(data);
	}

	/** A file of the folder the server serves its files from, to be written before the start. */
	public File file(String name) {
		File files = new File(folder.getRoot(), "data");
		files.mkdirs();
		return new File(files, name);
	}

	/** Starts the app from its launcher against this server. */
	public AppDriver launch() {
		return AppDriver.launch(baseUrl());
	}

	/** Starts the app for a returning user, who gave consent before: the launcher lands on the home screen. */
	public AppDriver launchAsReturningUser() {
		((GlobalContext) RuntimeEnvironment.getApplication()).getModel().setPrivacyUserConsent(PrivacyUserConsent.GRANTED);
		return launch();
	}
}
