package org.valrivik.stubs.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.valrivik.stubs.server.StubServer;

import java.io.File;

/**
 * The program's start here: runs the app under Robolectric from the manifest's launcher against the
 * stand-in server started on the data file given as -Dapp.data; then opens -Dapp.url through the
 * app's router and taps each item of -Dapp.tap (separated by |): a text, a content description or
 * an action-bar or overflow-menu item's title; an item that is a URL is opened through the router
 * instead, "Hint=text" types the text into the field showing that hint, "long:Text" long-presses,
 * "pick:path" picks that file in the system's file picker the app opened, and "Back" presses back.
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
				if (text.startsWith("device:")) { // a device's event, see BeaconsDevice.play
					show(app, BeaconsDevice.play(app, text.substring(7)));
				} else if (text.matches("[a-z]+://.*")) {
					app.openUrl(text);
					show(app, "open " + text);
				} else if (eq > 0) {
					String hint = text.substring(0, eq);
					show(app, app.type(hint, text.substring(eq + 1)) ? "type into \"" + hint + "\"" : "type into \"" + hint + "\": no such field shown");
				} else if (text.equals("Back")) {
					app.back();
					show(app, "back");
				} else if (text.startsWith("pick:")) {
					show(app, app.pick(new File(text.substring(5))) ? "pick " + text.substring(5) : "pick: no file picker open");
				} else if (text.startsWith("long:")) {
					String shown = text.substring(5);
					show(app, app.longTap(shown) ? "long-press \"" + shown + "\"" : "long-press \"" + shown + "\": nothing shown to long-press");
				} else if (!text.isEmpty()) {
					show(app, app.tap(text) ? "tap \"" + text + "\"" : "tap \"" + text + "\": no such text shown");
				}
			}
		} finally {
			server.stop();
		}
	}

	private void show(AppDriver app, String step) throws Exception {
		String name = app.current() == null ? "none" : app.current().getClass().getSimpleName();
		File png = new File("target/screens", String.format("%02d-%s.png", ++screens, name));
		System.out.println("=== " + step + " -> " + name + " (" + png + ")");
		for (String text : app.visibleTexts()) {
			System.out.println("  " + text);
		}
		if (app.current() != null) {
			app.screenshot(png);
		}
	}
}
