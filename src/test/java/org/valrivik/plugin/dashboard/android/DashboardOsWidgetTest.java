/*
 * Checks the OS home-screen widget from placement to redraw. place creates a widget in
 * Robolectric's AppWidgetManager shadow and runs the configuration picker on it, and shown reads
 * back the text of the widget's drawn views. The test then changes the server data and asks for a
 * redraw through the refreshWidget URL. A widget that requires authentication shows a login prompt
 * instead of items.
 */
package org.valrivik.plugin.dashboard.android;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.valrivik.plugin.dashboard.R;
import org.valrivik.stubs.host.AppDriver;
import org.valrivik.stubs.host.StandInServer;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home-screen (OS) widget: placed, configured with the picker, drawn and refreshed. */
@RunWith(RobolectricTestRunner.class)
public class DashboardOsWidgetTest {
	@Rule
	public StandInServer server = new StandInServer();

	@Before
	public void startServer() throws Exception {
		server.start("{\"dashboard\": {\"plugins\": ["
				+ "{\"pluginId\": \"food\", \"name\": \"Food\", \"widgets\": [{\"id\": \"menus\", \"name\": \"Menus\", \"type\": \"LIST\", \"items\": [{\"title\": \"Curry\", \"amount\": \"9.50\"}]}]},"
				+ "{\"pluginId\": \"camipro\", \"name\": \"Camipro\", \"widgets\": [{\"id\": \"balance\", \"name\": \"Balance\", \"type\": \"BALANCE\", \"requiresAuth\": true}]}]}}");
	}

	/** Places a widget and configures it as the launcher does, tapping the given choice. */
	private int place(AppDriver app, String choice) {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
		int id = widgets.createWidget(DashboardOsWidget.class, R.layout.dashboard_os_widget);
		// As a launcher would, the picker is started with the new widget id, which it must hand
		// back in its result.
		app.startActivity(new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
				.setClass(RuntimeEnvironment.getApplication(), DashboardWidgetConfigurationActivity.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		// The result is read from this activity after the tap, so it is captured while it is still
		// the current one.
		Activity picker = app.current();
		assertTrue(app.visibleTexts().containsAll(List.of("Choose a widget", "Tap a widget to add it to your home screen.", "Food", "Camipro")));
		assertTrue(app.tap(choice));
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// A result without the widget's id would yield the default 0 here and fail the check.
		assertEquals(id, shadowOf(picker).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		return id;
	}

	private static String shown(int id, int view) {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
		return ((TextView) widgets.getViewFor(id).findViewById(view)).getText().toString();
	}

	@Test
	public void configuredWidgetShowsItsItemsAndRefreshWidgetRedrawsIt() {
		AppDriver app = server.launchAsReturningUser();
		int food = place(app, "Food");
		assertEquals("Food", shown(food, R.id.dashboard_os_widget_title));
		// The item line joins the title and the amount with a space; trim drops the whitespace
		// around the list text.
		assertEquals("Curry 9.50", shown(food, R.id.dashboard_os_widget_items).trim());

		JsonObject item = server.store().section("dashboard").getAsJsonArray("plugins").get(0).getAsJsonObject()
				.getAsJsonArray("widgets").get(0).getAsJsonObject().getAsJsonArray("items").get(0).getAsJsonObject();
		// Editing the JSON held by the server store changes what the next data request returns,
		// which the redraw below must fetch.
		item.addProperty("title", "Pasta");
		app.openUrl("pchepvs://dashboard.plugin.valrivik.org/refreshWidget");
		assertEquals("Pasta 9.50", shown(food, R.id.dashboard_os_widget_items).trim());

		int camipro = place(app, "Camipro");
		// Compared without trim, so the prompt must match exactly.
		assertEquals("Log in to see this content.", shown(camipro, R.id.dashboard_os_widget_items));
	}
}
