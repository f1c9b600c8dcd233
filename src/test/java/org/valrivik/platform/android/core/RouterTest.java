/*
 * Opens URLs through the app's router as a returning user on the home screen and checks where each
 * lands. Platform endpoints either hand intents to other apps, recorded in order by outside(), or
 * write to the clipboard. Plugin URIs and the browser warning open screens in the home's stack.
 * Stack id ties a pushed screen to that home, stack index gives its depth, and destroyStack
 * finishes the screens above the home.
 */
package org.valrivik.platform.android.core;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.valrivik.plugin.dashboard.android.DashboardMainActivity;
import org.valrivik.stubs.host.AppDriver;
import org.valrivik.stubs.host.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RouterTest {
	@Rule
	public StandInServer server = new StandInServer();
	private AppDriver app;

	@Before
	public void start() throws Exception {
		server.start("{\"dashboard\": {\"plugins\": [{\"pluginId\": \"food\", \"name\": \"Lunch menus\"}]}}");
		app = server.launchAsReturningUser();
	}

	@Test
	public void platformEndpointsHandOverToOtherApps() {
		app.openUrl("pchepvs://platform.valrivik.org/share?text=See%20you");
		app.openUrl("pchepvs://platform.valrivik.org/osOpenUrl?url=mailto%3Ahelp%40valrivik.org");
		app.openUrl("pchepvs://platform.valrivik.org/openInDefaultBrowser?url=https%3A%2F%2Fexample.org%2Fa");
		// A plain https URL is handed out as well, as the fourth recorded intent.
		app.openUrl("https://example.org/b");
		app.openUrl("pchepvs://platform.valrivik.org/copyToClipboard?text=K-42");

		// outside() keeps the order of the openUrl calls, so index 0 is the share: a chooser
		// carrying the send intent as its extra.
		Intent share = app.outside().get(0);
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("See you", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("mailto:help@valrivik.org", app.outside().get(1).getDataString());
		assertEquals("https://example.org/a", app.outside().get(2).getDataString());
		assertEquals("https://example.org/b", app.outside().get(3).getDataString());
		ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("K-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		// None of the five URLs replaces the home screen, which here is a DashboardMainActivity.
		assertEquals(DashboardMainActivity.class, app.current().getClass());
	}

	@Test
	public void openInChromeWithoutChromeAsksFirstThenOpensTheLink() {
		ValriVikActivity home = (ValriVikActivity) app.current();
		// Without Chrome on the Robolectric device, a warning screen is pushed first, in the
		// home's stack at index 1.
		app.openUrl("pchepvs://platform.valrivik.org/openInChrome?url=https%3A%2F%2Fexample.org%2F");

		ValriVikActivity popup = (ValriVikActivity) app.current();
		assertTrue(app.visibleTexts().contains("Browser not supported"));
		assertEquals(1, popup.getStackIndex());
		assertEquals(home.getStackId(), popup.getStackId());
		// Continuing hands the link out and closes the warning, leaving the home on top.
		assertTrue(app.tap("Continue anyway"));
		assertEquals("https://example.org/", app.outside().get(0).getDataString());
		assertSame(home, app.current());
	}

	@Test
	public void pluginUriOpensItsScreenInTheStackAndDestroyStackClosesIt() {
		ValriVikActivity home = (ValriVikActivity) app.current();
		app.openUrl("pchepvs://dashboard.plugin.valrivik.org/main");
		app.openUrl("pchepvs://platform.valrivik.org/openInChrome?url=https%3A%2F%2Fexample.org%2F");

		// started() ends with the warning screen, so the plugin screen is the second to last.
		ValriVikActivity plugin = (ValriVikActivity) app.started().get(app.started().size() - 2);
		assertEquals(DashboardMainActivity.class, plugin.getClass());
		assertEquals(1, plugin.getStackIndex());
		// Stack indices count up from the home: plugin screen at 1, warning at 2.
		assertEquals(2, ((ValriVikActivity) app.current()).getStackIndex());
		// the plugin screen did not reopen its own URI (that would go back to the home first)
		assertEquals(4, app.started().size());

		// destroyStack, opened with the warning on top, finishes the plugin screen beneath it and
		// returns to the home.
		app.openUrl("pchepvs://platform.valrivik.org/destroyStack");
		assertSame(home, app.current());
		assertTrue(plugin.isFinishing());
	}
}
