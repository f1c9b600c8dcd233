package org.valrivik.platform.android.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.valrivik.platform.android.enums.PrivacyUserConsent;
import org.valrivik.stubs.host.AppDriver;
import org.valrivik.stubs.server.StubServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** A silent refresh URI opened anywhere reaches the screens of that plugin listening for it, without opening a screen. */
@RunWith(RobolectricTestRunner.class)
public class SilentUriTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private StubServer server;

	@Before
	public void start() throws Exception {
		File data = folder.newFile("data.json");
		Files.writeString(data.toPath(), "{\"dashboard\": {\"plugins\": []}}");
		server = new StubServer().start(data);
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void refreshUriReachesTheListeningFragment() {
		((GlobalContext) RuntimeEnvironment.getApplication()).getModel().setPrivacyUserConsent(PrivacyUserConsent.GRANTED);
		AppDriver app = AppDriver.launch(server.baseUrl());
		ValriVikFragment home = (ValriVikFragment) ((ValriVikActivity) app.current()).getSupportFragmentManager().getFragments().get(0);
		List<Uri> received = new ArrayList<>();
		LocalBroadcastManager.getInstance(home.getContext()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received.add(intent.getParcelableExtra(SilentUriReceiver.SILENT_URI));
			}
		}, home.intentFilterForSilentUri("refreshBalance"));
		int screens = app.started().size();

		app.openUrl("pchepvs://dashboard.plugin.valrivik.org/refreshBalance?id=7");
		app.openUrl("pchepvs://dashboard.plugin.valrivik.org/beta/refreshBalance");
		app.openUrl("pchepvs://camipro.plugin.valrivik.org/refreshBalance");

		assertEquals(List.of(Uri.parse("pchepvs://dashboard.plugin.valrivik.org/refreshBalance?id=7")), received);
		assertEquals(screens, app.started().size());
	}
}
