package org.valrivik.plugin.dashboard.android;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.valrivik.platform.android.core.GlobalContext;
import org.valrivik.plugin.map.android.MapMainActivity;
import org.valrivik.stubs.host.AppDriver;
import org.valrivik.stubs.host.StandInServer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home list state kept in DashboardStorage: modes and order from the home's edit controls, click history. */
@RunWith(RobolectricTestRunner.class)
public class DashboardHomeStateTest {
	@Rule
	public StandInServer server = new StandInServer();

	@Before
	public void startServer() throws Exception {
		server.start("{\"dashboard\": {\"plugins\": ["
				+ "{\"pluginId\": \"food\", \"name\": \"Food\", \"widgets\": [{\"id\": \"menus\", \"name\": \"Menus\", \"type\": \"LIST\", \"items\": [{\"title\": \"Curry\"}]}]},"
				+ "{\"pluginId\": \"directory\", \"name\": \"Directory\"},"
				+ "{\"pluginId\": \"map\", \"name\": \"Map\", \"disableHideEntry\": true}]}}");
	}

	@Test
	public void editModeMovesPluginsThroughTheirModesAndTheHomeKeepsThem() {
		AppDriver app = server.launchAsReturningUser();
		assertEquals(List.of("Food", "Directory", "Map"), app.visibleTexts().subList(3, 6));
		assertTrue(app.tap("Edit"));
		assertTrue(app.tap("Directory"));
		assertTrue(app.visibleTexts().containsAll(List.of("Directory", "Hidden")));
		assertTrue(app.tap("Food"));
		assertTrue(app.tap("Map"));
		assertTrue(app.tap("Done"));

		// food shows its widget, directory is hidden, map cannot be hidden (disableHideEntry)
		for (AppDriver home : List.of(app, server.launchAsReturningUser())) {
			List<String> texts = home.visibleTexts();
			assertTrue(texts.toString(), texts.containsAll(List.of("Food", "Curry", "Map")));
			assertFalse(texts.contains("Directory"));
		}
	}

	@Test
	public void dragInEditModeReordersAndNewServerPluginsJoinTheOrder() {
		AppDriver app = server.launchAsReturningUser();
		assertTrue(app.tap("Edit"));
		drag(app, "Map", "Directory");
		assertTrue(app.tap("Done"));

		JsonObject events = JsonParser.parseString("{\"pluginId\": \"events\", \"name\": \"Events\"}").getAsJsonObject();
		server.store().section("dashboard").getAsJsonArray("plugins").add(events);
		app = server.launchAsReturningUser();
		assertEquals(List.of("Food", "Map", "Directory", "Events"), app.visibleTexts().subList(3, 7));
	}

	@Test
	public void openingPluginsKeepsTheClickHistory() {
		AppDriver app = server.launchAsReturningUser();
		assertTrue(app.tap("Directory"));
		assertTrue(app.tap("Directory"));
		assertTrue(app.tap("Map"));
		assertEquals(MapMainActivity.class, app.current().getClass());
		DashboardStorage storage = GlobalContext.createOrGetStorage(RuntimeEnvironment.getApplication(), null, DashboardStorage.class, null);
		assertEquals(Map.of("directory", 2L, "map", 1L), storage.getPluginsClickCount());
	}

	/**
	 * Long-presses the home cell showing one text and drags it just above the cell showing another
	 * (the cell below it), then lets go.
	 */
	private static void drag(AppDriver app, String from, String onto) {
		RecyclerView list = (RecyclerView) find(app.current().getWindow().getDecorView(), RecyclerView.class, null);
		View cell = cellOf(list, from);
		float x = cell.getWidth() / 2f;
		float y = cell.getTop() + cell.getHeight() / 2f;
		float to = y + cellOf(list, onto).getTop() - 1 - cell.getTop();
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		for (int step = 1; step <= 4; step++) {
			list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + (to - y) * step / 4, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, to, 0));
		app.settle();
	}

	private static View cellOf(RecyclerView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (find(list.getChildAt(i), TextView.class, text) != null) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no cell shows " + text);
	}

	private static View find(View view, Class<?> type, String text) {
		if (type.isInstance(view) && (text == null || text.contentEquals(((TextView) view).getText()))) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
