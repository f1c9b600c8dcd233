/*
 * Launches the home with one plugin whose icon is served from a copy of a PNG in StandInServer's
 * files. It then follows the icon through the raw Picasso handler: the server is called, the view
 * gets a bitmap, and variant files are kept under the handler's cache path. A second launch after
 * deleting the served file still shows a bitmap and later removes the kept copies, polled for up
 * to five seconds. The other test reads Picasso's private memory cache by reflection and checks
 * that switching to night mode empties it.
 */
package org.valrivik.platform.android.io;

import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.squareup.picasso.Cache;
import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.valrivik.platform.android.core.GlobalContext;
import org.valrivik.plugin.dashboard.R;
import org.valrivik.stubs.host.AppDriver;
import org.valrivik.stubs.host.StandInServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Images of the server (here the home's plugin icons) through Picasso's raw handler, kept on disk and refreshed. */
@RunWith(RobolectricTestRunner.class)
public class ServerImagesTest {
	/**
	 * The icon's raw-picasso URL, which getCacheDir maps to the base path of its files on disk.
	 */
	private static final Uri ICON = Uri.parse("https://raw-picasso.mobile-platform.example/dashboard?action=get_plugin_icon&plugin_id=food");

	@Rule
	public StandInServer server = new StandInServer();
	private File icon;

	@Before
	public void start() throws Exception {
		icon = server.file("food.png");
		// A fresh copy before each test, since the first test deletes the served file.
		Files.copy(new File("stubs/server/data/food.png").toPath(), icon.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/** Starts the server on the home's data with these headers (a restart when it runs), then the app. */
	private AppDriver launch(String headers) throws Exception {
		// headers is spliced into the JSON as raw text, so it must be comma-separated "name":
		// "value" pairs or empty.
		server.start("{\"dashboard\": {\"plugins\": [{\"pluginId\": \"food\", \"name\": \"Lunch menus\"}],"
				+ "\"headers\": {" + headers + "}}}");
		AppDriver app = server.launchAsReturningUser();
		// Settling lets the icon download finish before the checks.
		app.settle();
		return app;
	}

	@Test
	public void iconIsDownloadedKeptOnDiskAndRefreshed() throws Exception {
		// With these two headers the handler also keeps monochrome and theme-dependent variants
		// beside the light one.
		AppDriver app = launch("\"X-PC-MONOCHROME-ICON\": \"1\", \"X-PC-THEME-DEPENDENT\": \"1\"");
		String cached = RawPicassoRequestHandler.getCacheDir(GlobalContext.get(), ICON).second;

		assertTrue(server.calls().contains("raw-dashboard?action=get_plugin_icon&plugin_id=food"));
		assertTrue(((ImageView) app.current().findViewById(R.id.dashboard_plugin_entry_icon)).getDrawable() instanceof BitmapDrawable);
		// Each variant is a separate file, named by a suffix on the cached base path.
		assertTrue(new File(cached + "_light").exists());
		assertTrue(new File(cached + "_monochrome").exists());
		assertTrue(new File(cached + "_theme_dependent").exists());

		// the next start shows the kept image at once and refreshes it: the server no longer has it
		Files.delete(icon.toPath());
		app = launch("");
		assertTrue(((ImageView) app.current().findViewById(R.id.dashboard_plugin_entry_icon)).getDrawable() instanceof BitmapDrawable);
		// Up to 50 waits of 100 ms, about five seconds, stopping as soon as the light file is
		// gone, since the refresh does not finish within the launch.
		for (int i = 0; i < 50 && new File(cached + "_light").exists(); i++) {
			Thread.sleep(100);
		}
		assertFalse(new File(cached + "_light").exists());
		assertFalse(new File(cached + "_monochrome").exists());
	}

	@Test
	public void systemDarkModeChangeDropsTheImagesInMemory() throws Exception {
		AppDriver app = launch("");
		// Picasso keeps its memory cache in a private field named cache.
		Field field = Picasso.class.getDeclaredField("cache");
		field.setAccessible(true);
		Cache memory = (Cache) field.get(Picasso.get());
		// The home's icon must be in memory before the switch, otherwise an empty cache afterwards
		// would prove nothing.
		assertTrue(memory.size() > 0);

		Configuration night = new Configuration(app.current().getResources().getConfiguration());
		// Sets the night bit while keeping the other uiMode bits.
		night.uiMode = Configuration.UI_MODE_NIGHT_YES | (night.uiMode & ~Configuration.UI_MODE_NIGHT_MASK);
		// The new configuration goes straight to the application's onConfigurationChanged, as the
		// system would pass it on a dark-mode switch.
		GlobalContext.get().onConfigurationChanged(night);
		app.settle();
		assertEquals(0, memory.size());
	}
}
