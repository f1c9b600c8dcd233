package org.valrivik.platform.android.core;

import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.valrivik.plugin.dashboard.android.DashboardMainActivity;
import org.valrivik.stubs.host.AppDriver;
import org.valrivik.stubs.host.StandInServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** fileOverRaw: a file of the server downloaded over the raw path, kept, and opened in another app. */
@RunWith(RobolectricTestRunner.class)
public class DownloadFileTest {
	private static final String GUIDE = "pchepvs://platform.valrivik.org/fileOverRaw?pluginId=dashboard&action=get_file&file_id=guide";
	private static final String GRADES = "pchepvs://platform.valrivik.org/fileOverRaw?pluginId=dashboard&action=get_file&file_id=grades";

	@Rule
	public StandInServer server = new StandInServer();
	private AppDriver app;
	private File served;

	@Before
	public void start() throws Exception {
		served = server.file("guide.pdf");
		Files.writeString(served.toPath(), "first edition");
		// Dated an hour back; the later tests move this date to decide whether the app's copy gets
		// refreshed.
		served.setLastModified(System.currentTimeMillis() - 3600_000);
		Files.writeString(server.file("grades.pdf").toPath(), "grades of alice");
		server.start("{\"authentication\": {\"accounts\": [{\"username\": \"alice\", \"password\": \"a\"}]},"
				+ "\"dashboard\": {\"plugins\": [],"
				+ "\"files\": [{\"id\": \"guide\", \"file\": \"guide.pdf\", \"name\": \"Campus guide.pdf\"},"
				+ "{\"id\": \"grades\", \"file\": \"grades.pdf\", \"requiresAuth\": true}]}}");
		app = server.launchAsReturningUser();
	}

	/** Text of the file that the last intent sent to another app opens, which has this name. */
	private String opened(String name) throws Exception {
		// The newest entry in app.outside() is the intent from the most recent open.
		Intent view = app.outside().get(app.outside().size() - 1);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		Uri uri = view.getData();
		assertEquals("org.valrivik.pchepvs.generic_files_provider", uri.getAuthority());
		// the provider's external_cache root is the external cache folder, where downloads are kept
		List<String> path = uri.getPathSegments();
		// The segments are external_cache, downloads, one more folder, then the file name; for
		// example, for the guide, index 3 is "Campus guide.pdf", and segments 1 to 3 give
		// downloads/<folder>/Campus guide.pdf under the external cache folder.
		assertEquals(List.of("external_cache", "downloads"), path.subList(0, 2));
		assertEquals(name, path.get(3));
		File file = new File(GlobalContext.get().getExternalCacheDirIfPossible(), String.join("/", path.subList(1, 4)));
		return Files.readString(file.toPath());
	}

	@Test
	public void fileIsSavedUnderItsNameAndOpened() throws Exception {
		app.openUrl(GUIDE);

		// The saved name comes from the file's "name" entry, not from guide.pdf on the server.
		assertEquals("first edition", opened("Campus guide.pdf"));
		assertEquals(DashboardMainActivity.class, app.current().getClass());
	}

	@Test
	public void copyIsReusedUntilTheServerHasANewerOne() throws Exception {
		app.openUrl(GUIDE);
		// changed on the server without a newer date: the app's copy stands
		Files.writeString(served.toPath(), "second edition");
		served.setLastModified(System.currentTimeMillis() - 3600_000);
		app.openUrl(GUIDE);
		assertEquals("first edition", opened("Campus guide.pdf"));

		// An hour ahead of now, the server's file is newer, so the third open downloads it; one
		// intent per open makes three in all.
		served.setLastModified(System.currentTimeMillis() + 3600_000);
		app.openUrl(GUIDE);
		assertEquals("second edition", opened("Campus guide.pdf"));
		assertEquals(3, app.outside().size());
	}

	@Test
	public void copyKeptUnderItsOldNameOpensAfterTheServerRenamedTheFile() throws Exception {
		app.openUrl(GUIDE);
		// renamed on the server, not changed since: the app's copy stands under its old name
		synchronized (server.store()) {
			server.store().section("dashboard").getAsJsonArray("files").get(0).getAsJsonObject().addProperty("name", "Guide 2.pdf");
		}
		app.openUrl(GUIDE);

		assertEquals("first edition", opened("Campus guide.pdf"));
		// Two opens, two intents, and both point at the copy kept under the first name.
		assertEquals(2, app.outside().size());
	}

	@Test
	public void fileBehindAnExpiredSessionIsFetchedAfterSilentAuth() throws Exception {
		String refreshToken;
		synchronized (server.store()) {
			refreshToken = server.store().newRefreshToken("alice");
		}
		// No access token, an expired session id and a valid refresh token: the first request for
		// grades must fail before silent authentication can run.
		GlobalContext.get().setAuthTokens(null, "s-expired", refreshToken);

		app.openUrl(GRADES);
		// The grades entry has no "name", so the copy keeps the server's file name.
		assertEquals("grades of alice", opened("grades.pdf"));
		// answered 401, then again after a new session
		List<String> calls = server.calls();
		int silentAuth = calls.indexOf("authentication.getSessionForScope");
		assertTrue(calls.indexOf("raw-dashboard?action=get_file&file_id=grades") < silentAuth);
		assertTrue(calls.lastIndexOf("raw-dashboard?action=get_file&file_id=grades") > silentAuth);
		// The app's new session id belongs to the account whose refresh token was used.
		assertEquals("alice", server.store().userForSession(GlobalContext.get().getSessionId(null)));
	}
}
