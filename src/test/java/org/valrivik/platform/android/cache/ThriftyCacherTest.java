package org.valrivik.platform.android.cache;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.valrivik.platform.android.core.GlobalContext;
import org.valrivik.platform.android.core.ValriVikActivity;
import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.core.ValriVikWorker;
import org.valrivik.platform.android.enums.PrivacyUserConsent;
import org.valrivik.platform.android.io.ObservableThriftCall;
import org.valrivik.platform.android.io.ThriftRequestInfo;
import org.valrivik.plugin.dashboard.thrift.DashboardConfigResponse;
import org.valrivik.plugin.dashboard.thrift.DashboardServiceClient.GetConfigCall;
import org.valrivik.stubs.host.AppDriver;
import org.valrivik.stubs.server.StubServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The disk cache of server replies: shown while refreshing, or instead of a failed call. */
@RunWith(RobolectricTestRunner.class)
public class ThriftyCacherTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private StubServer server;

	@Before
	public void start() throws Exception {
		File data = folder.newFile("data.json");
		Files.writeString(data.toPath(), "{\"dashboard\": {\"plugins\": [{\"pluginId\": \"food\", \"name\": \"Lunch menus\"}]}}");
		server = new StubServer().start(data);
		GlobalContext.get().getModel().setPrivacyUserConsent(PrivacyUserConsent.GRANTED);
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void homeShowsItsSavedConfigurationWhenTheServerFails() {
		AppDriver.launch(server.baseUrl());
		server.failNext("dashboard", 500, 5);

		AppDriver app = AppDriver.launch(server.baseUrl());
		assertTrue(app.visibleTexts().contains("Lunch menus"));
		assertFalse(app.visibleTexts().contains("Retry"));
	}

	@Test
	public void failedCallFallsBackToTheCacheAndSaysSo() {
		AppDriver app = AppDriver.launch(server.baseUrl());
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
		call.setCacheMode(ThriftyCacheUsageMode.USE_CACHE_ON_ERROR, DashboardConfigResponse.ADAPTER, false);
		call.setKeepInCacheCondition(r -> true);
		List<String> emitted = new ArrayList<>();
		ValriVikFragment.RequestObserver<DashboardConfigResponse> observer = home.new RequestObserver<DashboardConfigResponse>() {
			@Override
			public void onEmit(DashboardConfigResponse response) {
				emitted.add(response.plugins.get(0).localizedName);
			}
		};

		call.subscribeToData(observer);
		app.settle();
		server.store().section("dashboard").getAsJsonArray("plugins").get(0).getAsJsonObject().addProperty("name", "Menus");
		server.failNext("dashboard", 503);
		call.invalidateCache();
		call.subscribeToData(observer);
		app.settle();
		assertEquals(List.of("Lunch menus", "Lunch menus"), emitted);
		assertTrue(app.visibleTexts().contains("Could not refresh. Showing the last saved version."));

		call.invalidateCache();
		call.subscribeToData(observer);
		app.settle();
		assertEquals(List.of("Lunch menus", "Lunch menus", "Menus"), emitted);
	}
}
