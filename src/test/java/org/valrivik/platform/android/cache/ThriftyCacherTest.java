package org.valrivik.platform.android.cache;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.valrivik.platform.android.core.ValriVikActivity;
import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.core.ValriVikWorker;
import org.valrivik.platform.android.io.ObservableThriftCall;
import org.valrivik.platform.android.io.ThriftRequestInfo;
import org.valrivik.plugin.dashboard.thrift.DashboardConfigResponse;
import org.valrivik.plugin.dashboard.thrift.DashboardServiceClient.GetConfigCall;
import org.valrivik.stubs.host.AppDriver;
import org.valrivik.stubs.host.StandInServer;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The disk cache of a call's replies: shown while refreshing (EMIT_TWICE), or instead of a failed call (USE_CACHE_ON_ERROR). */
@RunWith(RobolectricTestRunner.class)
public class ThriftyCacherTest {
	@Rule
	public StandInServer server = new StandInServer();

	@Before
	public void start() throws Exception {
		server.start("{\"dashboard\": {\"plugins\": [{\"pluginId\": \"food\", \"name\": \"Lunch menus\"}]}}");
	}

	private AppDriver app;
	private final List<String> emitted = new ArrayList<>();
	private ValriVikFragment.RequestObserver<DashboardConfigResponse> observer;

	/** The home's configuration call, cached on disk in this mode; what it emits goes to emitted. */
	private ObservableThriftCall<DashboardConfigResponse> call(ThriftyCacheUsageMode mode) {
		// app and observer are set here, so load and rename work only after call() has run.
		app = server.launchAsReturningUser();
		ValriVikFragment home = (ValriVikFragment) ((ValriVikActivity) app.current()).getSupportFragmentManager().getFragments().get(0);
		ObservableThriftCall<DashboardConfigResponse> call = new ObservableThriftCall<>(home.getContext(),
				() -> new GetConfigCall(ValriVikWorker.getDummyCallback()), new ThriftRequestInfo() {
			@Override
			public String variant() {
				return null;
			}

			@Override
			public String pluginId() {
				return "dashboard";
			}
		}, r -> false, "test");
		// The keep-in-cache condition returns true for every reply, so each successful response
		// replaces the disk copy.
		call.setCacheMode(mode, DashboardConfigResponse.ADAPTER, false);
		call.setKeepInCacheCondition(r -> true);
		observer = home.new RequestObserver<DashboardConfigResponse>() {
			@Override
			public void onEmit(DashboardConfigResponse response) {
				// Index 0 is the only plugin the server starts with; its "name" in the served data
				// comes back as localizedName.
				emitted.add(response.plugins.get(0).localizedName);
			}
		};
		return call;
	}

	private void load(ObservableThriftCall<DashboardConfigResponse> call) {
		// Invalidated before each subscribe so every load asks the server again; the disk copy
		// still survives, as the cached emission on the second load shows.
		call.invalidateCache();
		call.subscribeToData(observer);
		app.settle();
	}

	private void rename(String name) {
		synchronized (server.store()) {
			server.store().section("dashboard").getAsJsonArray("plugins").get(0).getAsJsonObject().addProperty("name", name);
		}
	}

	@Test
	public void emitTwiceShowsTheCacheFirstThenTheNewReply() {
		ObservableThriftCall<DashboardConfigResponse> call = call(ThriftyCacheUsageMode.EMIT_TWICE);
		load(call);
		rename("Menus");
		load(call);
		// First load: one emission, since nothing is cached yet; second load: the cached "Lunch
		// menus", then the fresh "Menus".
		assertEquals(List.of("Lunch menus", "Lunch menus", "Menus"), emitted);

		server.failNext("dashboard", 500);
		load(call);
		// The failed load adds two "Menus" entries, taking the list from three to five, and the
		// screen reports that the refresh failed.
		assertEquals(List.of("Lunch menus", "Lunch menus", "Menus", "Menus", "Menus"), emitted);
		assertTrue(app.visibleTexts().contains("Could not refresh the data."));
	}

	@Test
	public void failedCallFallsBackToTheCacheAndSaysSo() {
		ObservableThriftCall<DashboardConfigResponse> call = call(ThriftyCacheUsageMode.USE_CACHE_ON_ERROR);
		load(call);
		rename("Menus");
		server.failNext("dashboard", 503);
		load(call);
		// On failure the disk copy is the only emission, so one entry is added, still carrying the
		// old name.
		assertEquals(List.of("Lunch menus", "Lunch menus"), emitted);
		assertTrue(app.visibleTexts().contains("Could not refresh. Showing the last saved version."));

		load(call);
		// Once the server answers again, only the fresh "Menus" is emitted, with no cached value
		// before it.
		assertEquals(List.of("Lunch menus", "Lunch menus", "Menus"), emitted);
	}
}
