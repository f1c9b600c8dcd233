package org.valrivik.plugin.map.android;

import java.util.ArrayList;
import java.util.List;

import org.valrivik.platform.android.core.ValriVikStorage;
import org.valrivik.plugin.map.thrift.MapEntry;

/**
 * Persists the map's search history: the places and layers picked, most recent first. An entry
 * is one place (by item id) or one layer (by layer id), so picking it again moves it to the front.
 */
public class MapMainStorage extends ValriVikStorage {

    private static final String SEARCH_HISTORY_KEY = "SEARCH_HISTORY_KEY";

    private final ThriftyStorage<MapEntry> entryStorage = new ThriftyStorage<>(MapEntry.ADAPTER);

    public List<MapEntry> getHistory() {
        return entryStorage.getList(SEARCH_HISTORY_KEY, new ArrayList<>());
    }

    public void addToHistory(MapEntry entry) {
        List<MapEntry> history = withoutEntry(entry);
        history.add(0, entry);
        entryStorage.putList(SEARCH_HISTORY_KEY, history);
    }

    public void removeFromHistory(MapEntry entry) {
        entryStorage.putList(SEARCH_HISTORY_KEY, withoutEntry(entry));
    }

    private List<MapEntry> withoutEntry(MapEntry entry) {
        List<MapEntry> history = getHistory();
        history.removeIf(e -> key(e).equals(key(entry)));
        return history;
    }

    private static String key(MapEntry entry) {
        return entry.item != null ? "item " + entry.item.id : "layer " + entry.layer.id;
    }
}
