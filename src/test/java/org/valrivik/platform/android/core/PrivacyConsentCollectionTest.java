/*
 * Checks how the privacy consent decides logging and data collection. A plain launch shows the
 * consent prompt with only the debug Timber tree planted and Crashlytics off. Accepting swaps in
 * the crash-reporting tree and enables Crashlytics. The second test calls PrivacyUtils directly,
 * changing consent and server URL on the global model between checks.
 */
package org.valrivik.platform.android.core;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.valrivik.platform.android.enums.PrivacyUserConsent;
import org.valrivik.stubs.host.AppDriver;
import org.valrivik.stubs.host.StandInServer;

import timber.log.Timber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Crash reports are collected once the user consents; analytics follow the consent decision. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyConsentCollectionTest {
	@Rule
	public StandInServer server = new StandInServer();

	@Before
	public void start() throws Exception {
		server.start("{\"dashboard\": {\"plugins\": []}}");
	}

	@Test
	public void crashReportingStartsWhenTheUserAccepts() {
		// Plain launch is used so that the consent prompt with its Accept button is on screen.
		AppDriver app = server.launch();
		assertEquals(Timber.DebugTree.class, Timber.forest().get(0).getClass());
		assertFalse(FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled());

		assertTrue(app.tap("Accept"));
		// Exactly one tree after accepting: the debug tree is replaced, not kept alongside the
		// crash-reporting one.
		assertEquals(1, Timber.forest().size());
		assertEquals(CrashReportingTree.class, Timber.forest().get(0).getClass());
		assertTrue(FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled());
	}

	@Test
	public void analyticsFollowTheDecisionOnTheProductionServer() {
		GlobalContext app = GlobalContext.get();
		GlobalModel model = app.getModel();
		model.setPrivacyUserConsent(PrivacyUserConsent.GRANTED);
		// With consent granted, pointing at StandInServer's URL is enough to keep analytics off;
		// only the default server URL from resources turns them on.
		model.setServerBaseUrl(server.baseUrl());
		assertFalse(PrivacyUtils.shouldCollectAnalytics(app));

		model.setServerBaseUrl(app.getString(org.valrivik.platform.android.R.string.sdk_default_server_base_url));
		assertTrue(PrivacyUtils.shouldCollectAnalytics(app));
		// a rejection, where rejecting is allowed, keeps analytics under denied consent-mode storage
		model.setPrivacyUserConsent(PrivacyUserConsent.DENIED);
		assertTrue(PrivacyUtils.shouldCollectAnalytics(app));
		assertFalse(PrivacyUtils.shouldCollectCrashlytics(app));
	}
}
