package org.valrivik.plugin.dashboard.android;

import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.valrivik.plugin.dashboard.R;
import org.valrivik.stubs.host.AppDriver;
import org.valrivik.stubs.host.StandInServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Widget cards on the home screen: the four templates from getWidgetData, their taps, paging and error states. */
@RunWith(RobolectricTestRunner.class)
public class DashboardWidgetsTest {
	@Rule
	public StandInServer server = new StandInServer();

	private AppDriver launch(String plugins) throws Exception {
		server.start("{\"authentication\": {\"accounts\": [{\"username\": \"alice\", \"password\": \"pw\"}]},"
				+ "\"dashboard\": {\"plugins\": [" + plugins + "]}}");
		return server.launchAsReturningUser();
	}

	@After
	public void resetSchedulers() {
		RxJavaHooks.reset();
	}

	@Test
	public void templatesAreDrawnAndTheirTapsOpenTheirUrls() throws Exception {
		AppDriver app = launch("{\"pluginId\": \"library\", \"name\": \"Library\", \"defaultWidgetId\": \"menus\", \"widgets\": [{\"id\": \"menus\", \"name\": \"Menus\", \"type\": \"LIST\", \"items\": ["
				+ "{\"title\": \"Curry\", \"subtitle\": \"Main\", \"onTapUrl\": \"pchepvs://library.plugin.valrivik.org/menu?id=curry\"}]}]},"
				+ "{\"pluginId\": \"events\", \"name\": \"Events\", \"defaultWidgetId\": \"next\", \"widgets\": [{\"id\": \"next\", \"name\": \"Next\", \"type\": \"PICTURE\", \"items\": ["
				+ "{\"title\": \"Concert\", \"subtitle\": \"Hall\", \"thumbnailId\": \"concert\"}]}]},"
				+ "{\"pluginId\": \"camipro\", \"name\": \"Camipro\", \"defaultWidgetId\": \"balance\", \"widgets\": [{\"id\": \"balance\", \"name\": \"Balance\", \"type\": \"BALANCE\", \"items\": ["
				+ "{\"title\": \"My balance\", \"amount\": \"42.50\", \"quickActions\": [{\"title\": \"Recharge\", \"icon\": \"sdk_plus\", \"url\": \"pchepvs://camipro.plugin.valrivik.org/recharge\"}]},"
				+ "{\"title\": \"Lunch\", \"amount\": \"-9.50\"}]}]},"
				+ "{\"pluginId\": \"transport\", \"name\": \"Transport\", \"defaultWidgetId\": \"go\", \"widgets\": [{\"id\": \"go\", \"name\": \"Go\", \"type\": \"BUTTONS\", \"items\": ["
				+ "{\"title\": \"Timetable\", \"onTapUrl\": \"pchepvs://transport.plugin.valrivik.org/timetable\"}]}]}");
		List<String> texts = app.visibleTexts();
		assertTrue(texts.toString(), texts.containsAll(List.of("Library", "Curry", "Main", "Events", "Concert", "Hall",
				"Camipro", "My balance", "42.50 CHF", "Lunch", "-9.50", "Transport", "Timetable")));

		assertTrue(app.tap("Curry"));
		assertEquals("pchepvs://library.plugin.valrivik.org/menu?id=curry", app.lastOpened());
		assertTrue(app.tap("Timetable"));
		assertEquals("pchepvs://transport.plugin.valrivik.org/timetable", app.lastOpened());
		clickInCard(app, R.id.dashboard_widget_quick_action, 0);
		assertEquals("pchepvs://camipro.plugin.valrivik.org/recharge", app.lastOpened());
		// a tap elsewhere on a card opens its plugin
		assertTrue(app.tap("Concert"));
		assertEquals("pchepvs://events.plugin.valrivik.org/main", app.current().getIntent().getDataString());
	}

	@Test
	public void listPagesByHandAndPicturePagesByItself() throws Exception {
		StringBuilder items = new StringBuilder();
		for (int i = 1; i <= 6; i++) {
			items.append(i > 1 ? "," : "").append("{\"title\": \"Menu ").append(i).append("\"}");
		}
		// the auto-paging timer runs on the computation scheduler
		TestScheduler clock = new TestScheduler();
		RxJavaHooks.setOnComputationScheduler(s -> clock);
		AppDriver app = launch("{\"pluginId\": \"library\", \"name\": \"Library\", \"defaultWidgetId\": \"menus\", \"widgets\": [{\"id\": \"menus\", \"name\": \"Menus\", \"type\": \"LIST\", \"items\": [" + items + "]}]},"
				+ "{\"pluginId\": \"events\", \"name\": \"Events\", \"defaultWidgetId\": \"next\", \"widgets\": [{\"id\": \"next\", \"name\": \"Next\", \"type\": \"PICTURE\", \"autoPaginationInterval\": 1, \"items\": ["
				+ "{\"title\": \"Concert\"}, {\"title\": \"Lecture\"}]}]}");
		assertTrue(app.visibleTexts().containsAll(List.of("Menu 1", "Menu 4", "Concert")));
		assertFalse(app.visibleTexts().contains("Menu 5"));

		clickInCard(app, R.id.dashboard_widget_page_selector_next, 0);
		assertTrue(app.visibleTexts().containsAll(List.of("Menu 5", "Menu 6")));
		assertFalse(app.visibleTexts().contains("Menu 1"));

		clock.advanceTimeBy(1, TimeUnit.SECONDS);
		app.settle();
		assertTrue(app.visibleTexts().contains("Lecture"));
		assertFalse(app.visibleTexts().contains("Concert"));
	}

	@Test
	public void widgetErrorsShowTheirMessageAndButton() throws Exception {
		AppDriver app = launch("{\"pluginId\": \"camipro\", \"name\": \"Camipro\", \"defaultWidgetId\": \"balance\", \"widgets\": [{\"id\": \"balance\", \"name\": \"Balance\", \"type\": \"BALANCE\", \"requiresAuth\": true, \"items\": [{\"title\": \"My balance\"}]}]},"
				+ "{\"pluginId\": \"library\", \"name\": \"Library\", \"defaultWidgetId\": \"menus\", \"widgets\": [{\"id\": \"menus\", \"name\": \"Menus\", \"type\": \"LIST\", "
				+ "\"legitimateError\": {\"message\": \"Restaurants closed\", \"button\": {\"text\": \"Opening hours\", \"url\": \"https://example.org/hours\"}}}]},"
				+ "{\"pluginId\": \"events\", \"name\": \"Events\", \"defaultWidgetId\": \"next\", \"widgets\": [{\"id\": \"next\", \"name\": \"Next\", \"type\": \"PICTURE\", \"noDataText\": \"No events\", \"items\": []}]}");
		assertTrue(app.visibleTexts().containsAll(List.of("Log in to see this content.", "Restaurants closed", "No events")));

		assertTrue(app.tap("Opening hours"));
		assertEquals("https://example.org/hours", app.lastOpened());
		assertTrue(app.tap("Log in"));
		assertEquals("LoginActivity", app.current().getClass().getSimpleName());
	}

	@Test
	public void widgetServerErrorShowsErrorWithoutCacheAndCachedItemsWithCache() throws Exception {
		String library = "{\"pluginId\": \"library\", \"name\": \"Library\", \"defaultWidgetId\": \"menus\", \"widgets\": [{\"id\": \"menus\", \"name\": \"Menus\", \"type\": \"LIST\", \"items\": [{\"title\": \"Curry\"}]}]}";
		server.start("{\"dashboard\": {\"plugins\": [" + library + "]}}");
		// a first start whose widget calls fail: nothing cached yet
		server.failNext("dashboard.getWidgetData", 500);
		AppDriver app = server.launchAsReturningUser();
		assertTrue(app.visibleTexts().contains("Something went wrong. Please try again."));
		assertFalse(app.visibleTexts().contains("Curry"));

		server.launchAsReturningUser();
		// a later start fails again, with the items of the start before in the cache
		server.failNext("dashboard.getWidgetData", 500);
		app = server.launchAsReturningUser();
		assertTrue(app.visibleTexts().contains("Curry"));
	}

	/** Clicks the n-th view with that id on the screen (or its clickable parent). */
	private static void clickInCard(AppDriver app, int id, int n) {
		List<View> found = new ArrayList<>();
		collect(app.current().getWindow().getDecorView(), id, found);
		View view = found.get(n);
		while (!view.isClickable()) {
			view = (View) view.getParent();
		}
		view.performClick();
		app.settle();
	}

	private static void collect(View view, int id, List<View> found) {
		if (view.getId() == id) {
			found.add(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), id, found);
			}
		}
	}
}
