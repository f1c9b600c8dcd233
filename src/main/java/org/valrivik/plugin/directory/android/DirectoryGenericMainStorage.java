package org.valrivik.plugin.directory.android;

import java.util.ArrayList;
import java.util.List;

import org.valrivik.platform.android.core.ValriVikStorage;
import org.valrivik.plugin.directory.thrift.DirectoryEntry;

/**
 * The recent entries of one directory (the storage is made per "dirId"), most recent first; an
 * entry opened again moves to the top instead of being listed twice.
 */
public class DirectoryGenericMainStorage extends ValriVikStorage {

    private static final String HISTORY_KEY = "HISTORY_KEY";

    private final ThriftyStorage<DirectoryEntry> entries = new ThriftyStorage<>(DirectoryEntry.ADAPTER);

    public List<DirectoryEntry> getHistory() {
        return entries.getList(HISTORY_KEY, new ArrayList<>());
    }

    public void addToHistory(DirectoryEntry entry) {
        List<DirectoryEntry> history = getHistory();
        history.removeIf(e -> e.id.equals(entry.id));
        history.add(0, entry);
        entries.putList(HISTORY_KEY, history);
    }

    public void removeFromHistory(String id) {
        List<DirectoryEntry> history = getHistory();
        history.removeIf(e -> e.id.equals(id));
        entries.putList(HISTORY_KEY, history);
    }

    public void clearHistory() {
        entries.putList(HISTORY_KEY, null);
    }
}
