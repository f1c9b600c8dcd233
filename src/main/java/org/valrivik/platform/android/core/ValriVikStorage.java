/*
 * Gives each subclass and argument set its own private SharedPreferences file. On top of it, it
 * layers string lists, string maps and, through the inner ThriftyStorage, Thrift structs encoded
 * as Base64 strings. init must run first: it picks the file, moves in any entries from the store
 * named with the raw arguments, and caches the application GlobalContext. Every other method reads
 * the storage field it sets. Lists and maps are flattened into several keys derived from the
 * caller's key, and each put rewrites those keys and removes stale ones in one editor apply.
 */
package org.valrivik.platform.android.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.util.Base64;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.StructBuilder;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.valrivik.platform.android.io.ThriftySerializer;

import timber.log.Timber;

@SuppressWarnings({"unused"})
public abstract class ValriVikStorage {
	public static final String ARG_VARIANT_KEY = "ARG_VARIANT_KEY";

	protected SharedPreferences storage;
	protected GlobalContext globalContext;

	// The file name is the class name plus URL-safe, unwrapped Base64 of args.toString(), e.g.
	// "<class>-<base64>", which keeps it usable as a file name. args must be non-null, and the
	// cast requires the application object to be a GlobalContext.
	protected void init(Context context, Bundle args) {
		String oldStorageName = getClass().getName() + "-" + args.toString();
		String storageName = getClass().getName() + "-" + Base64.encodeToString(args.toString().getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
		// Runs before the new store is opened for use, so entries kept under the raw-argument name
		// are copied before reads begin; an empty old store copies nothing.
		copySharedPreferencesAndDeleteSource(context, oldStorageName, storageName);
		this.storage = context.getSharedPreferences(storageName, Context.MODE_PRIVATE);
		this.globalContext = (GlobalContext) context.getApplicationContext();
	}

	protected Map<String, String> getStringMap(String key, Map<String, String> defaultValue) {
		// Layout: "<key>_keys" holds the key set and each entry lives at "<key>_values_<k>", e.g.
		// key "m" with {a=1} uses "m_keys"={a} and "m_values_a"="1". A missing key set returns
		// defaultValue, and a missing value yields a null entry.
		Set<String> keys = storage.getStringSet(key + "_keys", null);
		if (keys == null) {
			return defaultValue;
		}
		HashMap<String, String> map = new HashMap<>();
		for (String ki : keys) {
			map.put(ki, storage.getString(key + "_values_" + ki, null));
		}
		return map;
	}

	protected void putStringMap(String key, Map<String, String> value) {
		// The previously stored key set minus the new one gives the value entries to delete. A
		// null map deletes the key set and every old value.
		Set<String> storedKeys = storage.getStringSet(key + "_keys", Collections.emptySet());
		Set<String> obsoleteKeys = new HashSet<>(storedKeys);
		Editor storageEditor = storage.edit();
		if (value != null) {
			storageEditor.putStringSet(key + "_keys", value.keySet());
			obsoleteKeys.removeAll(value.keySet());
			for (Map.Entry<String, String> e : value.entrySet()) {
				storageEditor.putString(key + "_values_" + e.getKey(), e.getValue());
			}
		} else {
			storageEditor.remove(key + "_keys");
		}
		for (String oki : obsoleteKeys) {
			storageEditor.remove(key + "_values_" + oki);
		}
		storageEditor.apply();
	}

	protected List<String> getStringList(String key, List<String> defaultValue) {
		// Layout: "<key>_length" plus "<key>_0" through "<key>_<n-1>". A missing length (-1) means
		// no list and returns defaultValue, while 0 returns an empty list.
		int size = storage.getInt(key + "_length", -1);
		if (size == -1) {
			return defaultValue;
		}

		List<String> value = new ArrayList<>();
		for (int i = 0; i < size; i++) {
			value.add(storage.getString(key + "_" + i, null));
		}

		return value;
	}

	protected void putStringList(String key, List<String> value) {
		int oldSize = storage.getInt(key + "_length", -1);
		int i = 0;
		Editor storageEditor = storage.edit();
		if (value != null) {
			storageEditor.putInt(key + "_length", value.size());
			for (String s : value) {
				storageEditor.putString(key + "_" + i++, s);
			}
		} else {
			storageEditor.remove(key + "_length");
		}
		// Removes indices left over from a longer old list. E.g. old length 5 and new length 2
		// writes _0 and _1, then removes _2 to _4; a null list leaves i at 0, so every old index
		// goes.
		for (int j = i; j < oldSize; j++) {
			storageEditor.remove(key + "_" + j);
		}
		storageEditor.apply();
	}

	/**
	 * Copies the content from old to new SharedPreferences, and then deletes the old one.
	 */
	private static void copySharedPreferencesAndDeleteSource(Context context, String oldStorageName, String storageName) {
		SharedPreferences oldStorage;
		SharedPreferences newStorage;
		try {
			oldStorage = context.getSharedPreferences(oldStorageName, Context.MODE_PRIVATE);
			newStorage = context.getSharedPreferences(storageName, Context.MODE_PRIVATE);
		} catch (Exception e) {
			Timber.e(new RuntimeException("failed to create storage " + oldStorageName));
			return;
		}

		Editor storageEditor = newStorage.edit();
		// getAll returns values boxed by type, so each is rewritten with the matching typed put;
		// Set values are the string sets SharedPreferences stores.
		for (Map.Entry<String, ?> entry : oldStorage.getAll().entrySet()) {
			String key = entry.getKey();
			Object oValue = entry.getValue();
			if (oValue instanceof String) {
				storageEditor.putString(key, (String) oValue);
			} else if (oValue instanceof Integer) {
				storageEditor.putInt(key, (Integer) oValue);
			} else if (oValue instanceof Long) {
				storageEditor.putLong(key, (Long) oValue);
			} else if (oValue instanceof Float) {
				storageEditor.putFloat(key, (Float) oValue);
			} else if (oValue instanceof Boolean) {
				storageEditor.putBoolean(key, (Boolean) oValue);
			} else if (oValue instanceof Set) {
				storageEditor.putStringSet(key, (Set<String>) oValue);
			}
		}
		storageEditor.apply();

		// The old store is cleared with a separate editor after the copy has been applied.
		Editor deleteEditor = oldStorage.edit();
		deleteEditor.clear();
		deleteEditor.apply();
	}

	// As an inner class it writes to the enclosing storage and reuses putStringList and
	// putStringMap, so each element becomes a Base64 string under the same flattened layout.
	public class ThriftyStorage<T> {
		private final ThriftySerializer<T> thriftySerializer;

		public ThriftyStorage(Adapter<T, ? extends StructBuilder<T>> adapter) {
			this.thriftySerializer = new ThriftySerializer<>(adapter);
		}

		private String toString(T obj) {
			if (obj == null) {
				return null;
			}
			return Base64.encodeToString(thriftySerializer.toByteArray(obj), Base64.DEFAULT);
		}

		private T fromString(String serializedObj) {
			if (serializedObj == null) {
				return null;
			}
			return thriftySerializer.fromByteArray(Base64.decode(serializedObj, Base64.DEFAULT));
		}

		public void putObject(String key, T obj) {
			// A null object removes the key, so a later getObject returns its defaultValue.
			if (obj == null) {
				storage.edit().remove(key).apply();
				return;
			}

			String serialized = toString(obj);
			storage.edit().putString(key, serialized).apply();
		}

		public T getObject(String key, T defaultValue) {
			String serialized = storage.getString(key, null);
			if (serialized == null) {
				return defaultValue;
			}

			return fromString(serialized);
		}

		public void putList(String key, List<T> list) {
			List<String> serializedList = list == null ? null : list.stream().map(this::toString).collect(Collectors.toList());
			putStringList(key, serializedList);
		}

		public List<T> getList(String key, List<T> defaultValue) {
			List<String> serializedList = getStringList(key, null);
			if (serializedList == null) {
				return defaultValue;
			}

			return serializedList.stream().map(this::fromString).collect(Collectors.toList());
		}

		public void putMap(String key, Map<String, T> map) {
			Map<String, String> serializedMap = map == null ? null : map.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, e -> toString(e.getValue())));
			putStringMap(key, serializedMap);
		}

		public Map<String, T> getMap(String key, Map<String, T> defaultValue) {
			Map<String, String> serializedMap = getStringMap(key, null);
			if (serializedMap == null) {
				return defaultValue;
			}

			return serializedMap.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, e -> fromString(e.getValue())));
		}
	}
}
