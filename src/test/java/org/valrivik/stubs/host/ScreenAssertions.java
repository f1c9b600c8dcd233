package org.valrivik.stubs.host;

import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The plugin tests' checks of what the current screen, and a dialog over it, show. */
public final class ScreenAssertions {
	private ScreenAssertions() {
	}

	public static void assertShows(AppDriver app, String... texts) {
		List<String> shown = app.visibleTexts();
		assertTrue(shown.toString(), shown.containsAll(List.of(texts)));
	}

	public static void assertNotShown(AppDriver app, String text) {
		List<String> shown = app.visibleTexts();
		assertFalse(shown.toString(), shown.contains(text));
	}
}
