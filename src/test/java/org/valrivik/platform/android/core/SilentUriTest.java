/*
 * Registers a local broadcast receiver with the home fragment's filter for the silent path
 * "refreshBalance", then opens three URLs. Only the one under the dashboard plugin host with
 * exactly that path is delivered, with its query kept. No screen is started by any of them.
 */
package org.valrivik.platform.android.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.valrivik.stubs.host.AppDriver;
import org.valrivik.stubs.host.StandInServer;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** A silent refresh URI opened anywhere reaches the screens of that plugin listening for it, without opening a screen. */
@RunWith(RobolectricTestRunner.class)
public class SilentUriTest {
	@Rule
	public StandInServer server = new StandInServer();

	@Before
	public void start() throws Exception {
		server.start("{\"dashboard\": {\"plugins\": []}}");
	}

	@Test
	public void refreshUriReachesTheListeningFragment() {
		AppDriver app = server.launchAsReturningUser();
		ValriVikFragment home = (ValriVikFragment) ((ValriVikActivity) app.current()).getSupportFragmentManager().getFragments().get(0);
		List<Uri> received = new ArrayList<>();
		LocalBroadcastManager.getInstance(home.getContext()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The URI that was opened is carried as a parcelable extra under SILENT_URI.
				received.add(intent.getParcelableExtra(SilentUriReceiver.SILENT_URI));
			}
		}, home.intentFilterForSilentUri("refreshBalance"));
		// Count of started screens before the URLs, compared at the end to show none was opened.
		int screens = app.started().size();

		app.openUrl("pchepvs://dashboard.plugin.valrivik.org/refreshBalance?id=7");
		// Same last segment under a longer path, then the same path under another plugin's host:
		// neither is delivered.
		app.openUrl("pchepvs://dashboard.plugin.valrivik.org/beta/refreshBalance");
		app.openUrl("pchepvs://camipro.plugin.valrivik.org/refreshBalance");

		assertEquals(List.of(Uri.parse("pchepvs://dashboard.plugin.valrivik.org/refreshBalance?id=7")), received);
		assertEquals(screens, app.started().size());
	}
}
