package org.valrivik.stubs.host;

import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.valrivik.stubs.server.StubServer;

import java.io.File;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

/**
 * The program's start here: runs the app under Robolectric from the manifest's launcher against the
 * stand-in server started on the data file given as -Dapp.data; then opens -Dapp.url through the
 * app's router and taps each item of -Dapp.tap (separated by |): a text, a content description or
 * an action-bar or overflow-menu item's title; an item that is a URL is opened through the router
 * instead, "Hint=text" types the text into the field showing that hint, "long:Text" long-presses,
 * "Back" presses back, "share:path" shares that file to the app as another app does and "pick:path"
 * picks that file in the system's file picker the app opened. A tap reaches a shown pop-up menu's
 * items too; "id:name" taps the view whose id has that resource name (an icon without text),
 * "Refresh" pulls the shown list down (where none can be pulled, it is a tap), "Rotate" turns the
 * device, "Allow" / "Deny" answer the app's permission request, "Enter" presses the keyboard's
 * action key in the focused field, "swipe:left" / "swipe:right" turn the shown pager a page on /
 * back and "drag:A:B" drags the list row A onto row B's place where the list allows it. A disabled
 * view takes a tap and does nothing. The app starts as freshly installed, with no runtime permission
 * (-Dapp.location gives the device a location only): the user's "Allow" gives them.
 * After each step it prints the screen's visible texts and saves target/screens/NN-Activity.png.
 * See README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = BeaconsDevice.BleHost.class)
public class AppStart {
	private int screens;

	@Test
	public void start() throws Exception {
		StubServer server = new StubServer().start(new File(System.getProperty("app.data", "stubs/server/sample.json")));
		try {
			MapHost.locate(System.getProperty("app.location"));
			AppDriver app = AppDriver.launch(server.baseUrl());
			show(app, "start");
			String url = System.getProperty("app.url", "");
			if (!url.isEmpty()) {
				app.openUrl(url);
				show(app, "open " + url);
			}
			for (String text : System.getProperty("app.tap", "").split("\\|")) {
				if (app.current() == null) {
					System.out.println("=== the app has ended");
					break;
				}
				int eq = text.indexOf('=');
				String[] args = text.split(":", 3);
				if (text.startsWith("device:")) { // a device's event, see BeaconsDevice.play
					show(app, BeaconsDevice.play(app, text.substring(7)));
				} else if (text.startsWith("share:")) {
					share(app, new File(text.substring(6)));
					show(app, "share " + text.substring(6));
				} else if (text.startsWith("wait:")) {
					app.waitFor(Duration.ofSeconds(Long.parseLong(text.substring(5))));
					show(app, "wait " + text.substring(5) + " s");
				} else if (text.startsWith("id:")) {
					show(app, app.tapId(text.substring(3)) ? "tap " + text : "tap " + text + ": no such view shown");
				} else if (text.startsWith("swipe:")) {
					show(app, app.swipe(text.equals("swipe:left")) ? text : text + ": no pager shown, or no page there");
				} else if (text.startsWith("drag:") && args.length == 3) {
					show(app, app.drag(args[1], args[2]));
				} else if (text.matches("[a-z]+://.*")) {
					app.openUrl(text);
					show(app, "open " + text);
				} else if (eq > 0) {
					String hint = text.substring(0, eq);
					show(app, app.type(hint, text.substring(eq + 1)) ? "type into \"" + hint + "\"" : "type into \"" + hint + "\": no such field shown");
				} else if (text.equals("Back")) {
					app.back();
					show(app, "back");
				} else if (text.equals("Rotate")) {
					app.rotate();
					show(app, "rotate");
				} else if (text.equals("Refresh") && app.refresh()) { // else a tap on what is titled so
					show(app, "refresh");
				} else if (text.equals("Allow") || text.equals("Deny")) {
					show(app, app.answerPermissions(text.equals("Allow")) ? text.toLowerCase() : text + ": no permission request");
				} else if (text.equals("Enter")) {
					show(app, app.enter() ? "enter" : "enter: no field has the focus");
				} else if (text.startsWith("pick:")) {
					show(app, app.pick(new File(text.substring(5))) ? "pick " + text.substring(5) : "pick: no file picker open");
				} else if (text.startsWith("long:")) {
					String shown = text.substring(5);
					show(app, app.longTap(shown) ? "long-press \"" + shown + "\"" : "long-press \"" + shown + "\": nothing shown to long-press");
				} else if (!text.isEmpty()) {
					show(app, app.tap(text) || MapHost.tap(app, text) ? "tap \"" + text + "\"" : "tap \"" + text + "\": no such text shown");
				}
			}
		} finally {
			server.stop();
		}
	}

	/** Another app shares the file to this one, as a content URI of the app's file provider. */
	private static void share(AppDriver app, File file) throws Exception {
		File copy = new File(RuntimeEnvironment.getApplication().getFilesDir(), file.getName());
		Files.copy(file.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
		Uri uri = FileProvider.getUriForFile(RuntimeEnvironment.getApplication(),
				RuntimeEnvironment.getApplication().getPackageName() + ".generic_files_provider", copy);
		app.startActivity(new Intent(Intent.ACTION_SEND).setType(URLConnection.guessContentTypeFromName(copy.getName()))
				.putExtra(Intent.EXTRA_STREAM, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
	}

	private void show(AppDriver app, String step) throws Exception {
		String name = app.current() == null ? "none" : app.current().getClass().getSimpleName();
		File png = new File("target/screens", String.format("%02d-%s.png", ++screens, name));
		System.out.println("=== " + step + " -> " + name + " (" + png + ")");
		for (String text : app.visibleTexts()) {
			System.out.println("  " + text);
		}
		app.popupTexts().forEach(text -> System.out.println("  [pop-up] " + text));
		MapHost.describe(app.current()).forEach(line -> System.out.println("  " + line));
		if (app.current() != null) {
			app.screenshot(png);
		}
	}
}
