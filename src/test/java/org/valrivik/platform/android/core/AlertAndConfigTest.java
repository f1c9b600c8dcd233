/*
 * Opens two fragment screens from the home activity through startGenericActivity and checks them
 * through the visible texts and the shared GlobalModel. The alert test passes a title and a
 * message in a Bundle and expects a popup activity that returns to the very same home instance
 * when closed. The configuration test edits each setting and checks that the model changes at
 * once, with no save step.
 */
package org.valrivik.platform.android.core;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.valrivik.platform.android.R;
import org.valrivik.stubs.host.AppDriver;
import org.valrivik.stubs.host.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The alert screen and the developer configuration screen, opened as the app opens fragment screens. */
@RunWith(RobolectricTestRunner.class)
public class AlertAndConfigTest {
	@Rule
	public StandInServer server = new StandInServer();
	private AppDriver app;
	private ValriVikActivity home;
	private GlobalModel model;

	@Before
	public void start() throws Exception {
		server.start("{\"dashboard\": {\"plugins\": []}}");
		// The model is taken from the application object, the same one the configuration screen is
		// expected to write to.
		model = ((GlobalContext) RuntimeEnvironment.getApplication()).getModel();
		app = server.launchAsReturningUser();
		home = (ValriVikActivity) app.current();
	}

	@Test
	public void alertShowsItsTitleAndMessageAndCloses() {
		Bundle args = new Bundle();
		args.putString(AlertMessageFragment.ALERT_TITLE_ARG, "Closed today");
		args.putString(AlertMessageFragment.ALERT_MESSAGE_ARG, "The library is closed for inventory.");
		home.startGenericActivity(AlertMessageFragment.class, args, true, true);
		app.settle();

		// With both flags true, the screen opens in GenericPopupActivity.
		assertEquals(GenericPopupActivity.class, app.current().getClass());
		assertTrue(app.visibleTexts().containsAll(java.util.List.of("Closed today", "The library is closed for inventory.")));
		assertTrue(app.tap("Close"));
		// assertSame: closing must return to the existing home activity, not to a new instance.
		assertSame(home, app.current());
	}

	@Test
	public void configurationSetsServerDebugHeaderAndHomeSwitches() {
		home.startGenericActivity(ConfigFragment.class, null, false, false);
		app.settle();
		assertTrue(app.visibleTexts().contains("Configure App"));

		EditText url = app.current().findViewById(R.id.config_url_text);
		assertEquals(server.baseUrl(), url.getText().toString());
		url.requestFocus();
		url.setText("http://10.0.2.2:8080");
		assertEquals("http://10.0.2.2:8080", model.getServerBaseUrl());
		assertTrue(app.tap("Production"));
		// Picking the preset updates both the model and the text field.
		assertEquals("https://backend.valrivik.org", model.getServerBaseUrl());
		assertEquals("https://backend.valrivik.org", url.getText().toString());

		((Spinner) app.current().findViewById(R.id.config_debug_header_spinner)).setSelection(2);
		app.settle();
		// Spinner position 2 is stored as the string "2".
		assertEquals("2", model.getDebugHeader());
		assertTrue(app.tap("Show home banners"));
		// After each tap the expected state is banners off, context menu off, and widget debug on.
		assertFalse(model.isDashboardBannerEnabled());
		assertTrue(app.tap("Show home context menu"));
		assertFalse(model.isDashboardContextMenuEnabled());
		assertTrue(app.tap("Widget debug"));
		assertTrue(model.isWidgetDebugEnabled());
	}
}
