/*
 * Simulates restarts of a plugin's storage. Each call to storage clears GlobalContext's static
 * storages map by reflection and asks createOrGetStorage for a Favourites again, so values must
 * come back from what was written before, not from a live instance. Favourites adds a store of
 * Thrift structs beside the inherited string lists and maps. Variants and an older preferences
 * file name are checked too.
 */
package org.valrivik.platform.android.core;

import android.content.Context;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.valrivik.plugin.dashboard.thrift.DashboardPluginData;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/** What a plugin keeps through ValriVikStorage (strings and Thrift structs) is there again after a restart. */
@RunWith(RobolectricTestRunner.class)
public class ValriVikStorageTest {
	public static class Favourites extends ValriVikStorage {
		/**
		 * Takes the struct's ADAPTER, which it uses to write and read DashboardPluginData values
		 * as single objects, lists and maps.
		 */
		final ThriftyStorage<DashboardPluginData> plugins = new ThriftyStorage<>(DashboardPluginData.ADAPTER);
	}

	private static Favourites storage(String variant) throws Exception {
		// a new process: the storages made by the earlier one are gone
		Field storages = GlobalContext.class.getDeclaredField("storages");
		storages.setAccessible(true);
		((Map<?, ?>) storages.get(null)).clear();
		return GlobalContext.createOrGetStorage(RuntimeEnvironment.getApplication(), variant, Favourites.class, null);
	}

	private static DashboardPluginData plugin(String id) {
		return new DashboardPluginData.Builder().pluginId(id).localizedName(id.toUpperCase()).uri("pchepvs://" + id + ".plugin.valrivik.org/main").build();
	}

	@Test
	public void valuesSurviveARestartPerVariant() throws Exception {
		Favourites first = storage(null);
		first.putStringList("order", List.of("map", "food"));
		first.putStringMap("modes", Map.of("map", "HIDDEN"));
		first.plugins.putObject("top", plugin("map"));
		first.plugins.putList("recent", List.of(plugin("food"), plugin("map")));
		first.plugins.putMap("byId", Map.of("food", plugin("food")));

		Favourites again = storage(null);
		assertEquals(List.of("map", "food"), again.getStringList("order", null));
		assertEquals(Map.of("map", "HIDDEN"), again.getStringMap("modes", null));
		assertEquals(plugin("map"), again.plugins.getObject("top", null));
		assertEquals(List.of(plugin("food"), plugin("map")), again.plugins.getList("recent", null));
		assertEquals(Map.of("food", plugin("food")), again.plugins.getMap("byId", null));
		// The "beta" variant reads its own storage, so "order" is absent there and the default
		// null comes back.
		assertEquals(null, storage("beta").getStringList("order", null));
	}

	@Test
	public void valuesUnderTheOldFileNameAreMovedOver() throws Exception {
		Bundle args = new Bundle();
		// A Bundle holding only a null variant, turned into text, forms the suffix of the old
		// preferences file name.
		args.putString(ValriVikStorage.ARG_VARIANT_KEY, null);
		RuntimeEnvironment.getApplication().getSharedPreferences(Favourites.class.getName() + "-" + args, Context.MODE_PRIVATE)
				.edit().putInt("order_length", 1).putString("order_0", "events").commit();

		// A new storage finds the value written under the old file name.
		assertEquals(List.of("events"), storage(null).getStringList("order", null));
	}
}
