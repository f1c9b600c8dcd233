/*
 * Drives the home screen's generic server call against StandInServer. The setup registers one
 * handler under the key "URL". Each call passes that same key to performGenericCall, so its
 * outcome reaches that handler, which appends a string to the shared results list. The tests
 * compare the whole list, so each outcome must arrive exactly once and in call order, and the home
 * activity must still be on top afterwards.
 */
package org.valrivik.platform.android.core;

import android.os.Bundle;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.valrivik.platform.android.errors.LegitimateError;
import org.valrivik.plugin.dashboard.android.DashboardMainWorker;
import org.valrivik.plugin.dashboard.thrift.DashboardPluginUrlRequest;
import org.valrivik.plugin.dashboard.thrift.DashboardPluginUrlResponse;
import org.valrivik.plugin.dashboard.thrift.DashboardServiceClient.GetPluginUrlCall;
import org.valrivik.stubs.host.AppDriver;
import org.valrivik.stubs.host.StandInServer;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** performGenericCall: a server call shown in a progress pop-up, its outcome handed to the caller's handler. */
@RunWith(RobolectricTestRunner.class)
public class GenericCallTest {
	@Rule
	public StandInServer server = new StandInServer();
	private AppDriver app;
	private ValriVikActivity home;
	private final List<String> results = new ArrayList<>();

	@Before
	public void start() throws Exception {
		// Only "food" is seeded, which is why the test expects a legitimate error when asking for
		// "parking".
		server.start("{\"dashboard\": {\"plugins\": [{\"pluginId\": \"food\", \"name\": \"Lunch menus\"}]}}");
		app = server.launchAsReturningUser();
		home = (ValriVikActivity) app.current();
		// The handler is an inner class of the home's first fragment, so it is created through
		// that fragment instance.
		ValriVikFragment fragment = (ValriVikFragment) home.getSupportFragmentManager().getFragments().get(0);
		home.setupGenericCallHandler("URL", fragment.new GenericCallHandler<DashboardPluginUrlResponse>() {
			@Override
			public void onResponse(Bundle arguments, DashboardPluginUrlResponse result) {
				results.add(result.pluginUrl);
			}

			@Override
			public void onLegitimateError(LegitimateError error) {
				results.add("legitimate: " + error.message);
			}

			@Override
			public void onGenericError(Throwable throwable) {
				results.add("error");
			}

			@Override
			public void onResultCanceled(Bundle arguments) {
				results.add("canceled");
			}
		});
	}

	/**
	 * Settling after each call lets the call finish and the handler run before the next call
	 * starts, which keeps results in call order.
	 */
	private void call(String pluginId) {
		home.performGenericCall(DashboardMainWorker.class, GetPluginUrlCall.class,
				new DashboardPluginUrlRequest.Builder().pluginId(pluginId).redirectUrl("").build(), "URL", null);
		app.settle();
	}

	@Test
	public void responseAndErrorsComeBackToTheCaller() {
		call("food");
		// Only the next dashboard request fails with status 500, and the handler reports it as a
		// generic error, not a legitimate one; the call after it succeeds at the server level
		// again.
		server.failNext("dashboard", 500);
		call("food");
		call("parking");

		assertEquals(List.of("pchepvs://food.plugin.valrivik.org/main", "error", "legitimate: Unknown plugin parking"), results);
		assertSame(home, app.current());
	}

	@Test
	public void cancelWhileWaitingReturnsCanceled() {
		// the stand-in answers under its store's lock: holding it keeps the call waiting
		synchronized (server.store()) {
			call("food");
			assertTrue(app.visibleTexts().contains("One moment, please…"));
			// Cancel is tapped while the store lock is still held, so no response can reach the
			// handler first and "canceled" is the only entry.
			assertTrue(app.tap("Cancel"));
		}
		assertEquals(List.of("canceled"), results);
		assertSame(home, app.current());
	}
}
