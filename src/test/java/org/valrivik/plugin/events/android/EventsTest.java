package org.valrivik.plugin.events.android;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.valrivik.plugin.events.R;
import org.valrivik.stubs.host.AppDriver;
import org.valrivik.stubs.host.StandInServer;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The events plugin's jobs, each reached through an events URI opened by the app's router,
 * against the stand-in server on the data below.
 */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {
	private static final String POOL = "pchepvs://events.plugin.valrivik.org/showEventPool?eventPoolId=";
	private static final String DATA = """
			{"events": {
			  "pools": [
			   {"id": "campus", "title": "Campus events", "noResultText": "Nothing planned",
			    "categories": [{"id": "all", "value": "All"}, {"id": "music", "value": "Music"}],
			    "children": ["concert", "lecture", "jazz"]}],
			  "items": [
			   {"id": "concert", "title": "Spring concert", "subtitle": "Main hall", "categoryIds": ["all", "music"]},
			   {"id": "lecture", "title": "Open lecture", "subtitle": "Room A1", "categoryIds": ["all"]},
			   {"id": "jazz", "title": "Jazz night", "categoryIds": ["all", "music"]}]}}
			""";

	@Rule
	public StandInServer server = new StandInServer();

	@Before
	public void startServer() throws Exception {
		server.start(DATA);
	}

	@Test
	public void poolShowsTabsAndCards() {
		AppDriver app = server.launchAsReturningUser();
		app.openUrl(POOL + "campus");
		assertEquals(EventPoolActivity.class, app.current().getClass());
		assertShows(app, "Campus events", "All", "Music", "Spring concert", "Main hall", "Open lecture", "Jazz night");
		assertEquals(List.of("Spring concert", "Main hall", "Open lecture", "Room A1", "Jazz night"), page(app));
		assertTrue(app.tap("Music"));
		assertEquals(List.of("Spring concert", "Main hall", "Jazz night"), page(app));
	}

	/** The texts of the pool's tab shown. */
	private static List<String> page(AppDriver app) {
		ViewPager pager = app.current().findViewById(R.id.events_2_pool_pager);
		Fragment tab = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
		List<String> texts = new ArrayList<>();
		collect(tab.getView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && !(view instanceof EditText) && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			collect(((ViewGroup) view).getChildAt(i), texts);
		}
	}

	private static void assertShows(AppDriver app, String... texts) {
		List<String> shown = app.visibleTexts();
		assertTrue(shown.toString(), shown.containsAll(List.of(texts)));
	}

	private static void assertNotShown(AppDriver app, String text) {
		List<String> shown = app.visibleTexts();
		assertFalse(shown.toString(), shown.contains(text));
	}
}
