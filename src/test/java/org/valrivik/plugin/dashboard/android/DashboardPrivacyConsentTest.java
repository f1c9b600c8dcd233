/*
 * Checks privacy consent as stored in the app's GlobalModel. Accepting the first-start gate
 * records GRANTED with the decision time and plants a CrashReportingTree in Timber. Rejecting from
 * Settings records DENIED and removes that tree.
 */
package org.valrivik.plugin.dashboard.android;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.valrivik.platform.android.core.CrashReportingTree;
import org.valrivik.platform.android.core.GlobalContext;
import org.valrivik.platform.android.core.GlobalModel;
import org.valrivik.platform.android.enums.PrivacyUserConsent;
import org.valrivik.stubs.host.AppDriver;
import org.valrivik.stubs.host.StandInServer;

import timber.log.Timber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Privacy consent: the gate of a first start, and the decision changed from the settings. */
@RunWith(RobolectricTestRunner.class)
public class DashboardPrivacyConsentTest {
	@Rule
	public StandInServer server = new StandInServer();
	/**
	 * The model belongs to the application, so values set on it before a launch are the ones the
	 * app reads.
	 */
	private final GlobalModel model = ((GlobalContext) RuntimeEnvironment.getApplication()).getModel();

	@Before
	public void startServer() throws Exception {
		server.start("{\"dashboard\": {\"plugins\": [{\"pluginId\": \"map\", \"name\": \"Map\"}]}}");
	}

	@Test
	public void firstStartAsksConsentAndAcceptStoresItAndTurnsCollectionOn() {
		AppDriver app = server.launch();
		assertTrue(app.visibleTexts().contains("Welcome to ValriVik"));
		assertTrue(app.tap("Accept"));
		assertEquals(PrivacyUserConsent.GRANTED, model.getPrivacyUserConsent());
		// The decision time must lie within the last minute, that is, be taken at the tap.
		assertTrue(System.currentTimeMillis() - model.getPrivacyLastDecisionDateInMillis() < 60000);
		assertTrue(Timber.forest().stream().anyMatch(tree -> tree instanceof CrashReportingTree));
		assertEquals(DashboardMainActivity.class, app.current().getClass());
	}

	@Test
	public void settingsShowTheLastDecisionAndRejectStoresItAndTurnsCollectionOff() {
		// A granted decision from one day earlier (86400000 ms) is stored before launch, so the
		// app opens on the home and Settings can show that decision.
		model.setPrivacyUserConsent(PrivacyUserConsent.GRANTED);
		model.setPrivacyLastDecisionDateInMillis(System.currentTimeMillis() - 86400000L);
		AppDriver app = server.launch();
		assertTrue(app.tap("Settings"));
		assertTrue(app.tap("Privacy"));
		assertTrue(app.visibleTexts().toString(), app.visibleTexts().contains("Accepted \u2713"));
		// Only the prefix is checked, because the decision date in parentheses depends on when the
		// test runs.
		assertTrue(app.visibleTexts().stream().anyMatch(t -> t.startsWith("Your last decision: Accept (")));

		assertTrue(app.tap("Reject"));
		assertEquals(PrivacyUserConsent.DENIED, model.getPrivacyUserConsent());
		assertTrue(System.currentTimeMillis() - model.getPrivacyLastDecisionDateInMillis() < 60000);
		// With consent denied, no CrashReportingTree may remain planted in Timber.
		assertTrue(Timber.forest().stream().noneMatch(tree -> tree instanceof CrashReportingTree));
		// rejecting is allowed here (sdk_privacy_consent_prompt_allow_reject): back to the settings
		assertEquals("Settings", app.visibleTexts().get(0));
	}
}
