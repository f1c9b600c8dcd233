package org.valrivik.plugin.cloudprint.android;

import java.util.Map;

import org.valrivik.platform.android.core.ValriVikStorage;

/**
 * Keeps the print settings last used, as config strings by key ("CloudPrintColorConfig" ->
 * "BLACK_WHITE").
 */
public class PrintStorage extends ValriVikStorage {

    private static final String SAVED_CONFIGS_KEY = "SAVED_CONFIGS_KEY";

    /**
     * The saved settings, or null when none are saved.
     */
    public Map<String, String> getSavedConfigs() {
        return getStringMap(SAVED_CONFIGS_KEY, null);
    }

    /**
     * Saves the settings; null forgets them.
     */
    public void saveConfigs(Map<String, String> configs) {
        putStringMap(SAVED_CONFIGS_KEY, configs);
    }
}
