package org.valrivik.platform.android.indexing;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.valrivik.platform.android.utils.StringUtils;

/**
 * Small full-text index: texts are added under a key, and a query returns the keys of the texts
 * that contain every word of the query, ignoring case and accents. A key may be added with
 * several texts. The methods are synchronized on the indexer, as the callers lock it too.
 */
public class TextIndexer<K> {
    private final List<String> texts = new ArrayList<>();
    private final List<K> keys = new ArrayList<>();

    public synchronized void clear() {
        texts.clear();
        keys.clear();
    }

    /**
     * A null text is ignored.
     */
    public synchronized void addToIndex(String text, K key) {
        if (text == null) {
            return;
        }
        texts.add(normalize(text));
        keys.add(key);
    }

    /**
     * Returns null for a null or blank query, meaning no filtering; otherwise the matching keys in
     * the order they were first added.
     */
    public synchronized Set<K> query(String query) {
        if (query == null || query.trim().isEmpty()) {
            return null;
        }
        String[] words = normalize(query).trim().split("\\s+");
        Set<K> result = new LinkedHashSet<>();
        for (int i = 0; i < texts.size(); i++) {
            String text = texts.get(i);
            boolean matches = true;
            for (String word : words) {
                if (!text.contains(word)) {
                    matches = false;
                    break;
                }
            }
            if (matches) {
                result.add(keys.get(i));
            }
        }
        return result;
    }

    private static String normalize(String text) {
        return StringUtils.removeAccents(text).toLowerCase(Locale.ROOT);
    }
}
