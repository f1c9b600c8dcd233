/*
 * Opens WebViewFragment in a generic activity from the home screen and inspects its WebView
 * through Robolectric's shadow: what was loaded with a base URL, and how its WebViewClient answers
 * navigation and resource requests. The setup registers hours.html in StandInServer's files under
 * id "hours", so a fileOverRaw request can be answered with its contents, while other URLs are
 * left to the WebView. The second test gives the body as a file path and checks the file is
 * removed on leaving.
 */
package org.valrivik.platform.android.core;

import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.valrivik.stubs.host.AppDriver;
import org.valrivik.stubs.host.StandInServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** WebViewFragment: a web body in a screen with a title; links go through the router, fileOverRaw through the raw path. */
@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {
	@Rule
	public StandInServer server = new StandInServer();
	private AppDriver app;

	@Before
	public void start() throws Exception {
		// The file is written before start so it is served under id "hours".
		Files.writeString(server.file("hours.html").toPath(), "<p>8:00-18:00</p>");
		server.start("{\"dashboard\": {\"plugins\": [],"
				+ "\"files\": [{\"id\": \"hours\", \"file\": \"hours.html\"}]}}");
		app = server.launchAsReturningUser();
	}

	/**
	 * Starts the fragment with these arguments over the current screen, settles so it is laid out,
	 * and returns the WebView found in its view tree.
	 */
	private WebView open(Bundle args) {
		((ValriVikActivity) app.current()).startGenericActivity(WebViewFragment.class, args, false, false);
		app.settle();
		return AppDriver.find(app.current().getWindow().getDecorView(), WebView.class);
	}

	@Test
	public void htmlBodyWithLinksThroughTheRouterAndRawFiles() throws Exception {
		Bundle args = new Bundle();
		args.putString(WebViewFragment.ARG_BODY_HTML_KEY, "<h1>Library</h1>");
		args.putString(WebViewFragment.ARG_APPBAR_TITLE_KEY, "Opening hours");
		WebView web = open(args);

		assertTrue(app.visibleTexts().contains("Opening hours"));
		// The HTML snippet is wrapped into a page, so the loaded data holds it inside body tags.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<body><h1>Library</h1></body>"));
		WebViewClient client = shadowOf(web).getWebViewClient();
		// True means the client handled the link itself through the router, here copying "Room B"
		// to the clipboard.
		assertTrue(client.shouldOverrideUrlLoading(web, "pchepvs://platform.valrivik.org/copyToClipboard?text=Room%20B"));
		ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("Room B", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		WebResourceResponse file = client.shouldInterceptRequest(web, request(
				"pchepvs://platform.valrivik.org/fileOverRaw?pluginId=dashboard&action=get_file&file_id=hours"));
		// The raw request for file_id "hours" is answered with hours.html's bytes and the MIME
		// type text/html.
		assertEquals("text/html", file.getMimeType());
		assertEquals("<p>8:00-18:00</p>", new String(file.getData().readAllBytes(), StandardCharsets.UTF_8));
		// A null response leaves any other request to the WebView's own loading.
		assertEquals(null, client.shouldInterceptRequest(web, request("https://example.org/logo.png")));
	}

	@Test
	public void fileBodyIsShownAndDeletedWhenAsked() throws Exception {
		File page = server.file("page.html");
		Files.writeString(page.toPath(), "<p>Exam rules</p>");
		Bundle args = new Bundle();
		args.putString(WebViewFragment.ARG_BODY_FILE_KEY, page.getPath());
		// Asks the fragment to delete the body file once the screen is left.
		args.putBoolean(WebViewFragment.ARG_DELETE_FILE_KEY, true);
		WebView web = open(args);

		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<p>Exam rules</p>"));
		// Going back closes the screen, after which the file no longer exists.
		app.back();
		assertFalse(page.exists());
	}

	/**
	 * A minimal WebResourceRequest in which only the URL varies: a GET without headers, not for
	 * the main frame, without redirect or gesture.
	 */
	private static WebResourceRequest request(String url) {
		return new WebResourceRequest() {
			public Uri getUrl() { return Uri.parse(url); }
			public boolean isForMainFrame() { return false; }
			public boolean isRedirect() { return false; }
			public boolean hasGesture() { return false; }
			public String getMethod() { return "GET"; }
			public Map<String, String> getRequestHeaders() { return Map.of(); }
		};
	}
}
