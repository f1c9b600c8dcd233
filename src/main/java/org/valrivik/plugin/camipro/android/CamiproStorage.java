/*
 * Keeps one string, the chosen account id, in the platform storage under a fixed key.
 */
package org.valrivik.plugin.camipro.android;

import org.valrivik.platform.android.core.ValriVikStorage;

/**
 * The account the user last chose on the balance screen.
 */
public class CamiproStorage extends ValriVikStorage {

    private static final String CURRENT_ACCOUNT_ID_KEY = "CURRENT_ACCOUNT_ID";

    public String getCurrentAccountId() {
        // Returns null until an id has been saved.
        return storage.getString(CURRENT_ACCOUNT_ID_KEY, null);
    }

    public void saveCurrentAccountId(String accountId) {
        storage.edit().putString(CURRENT_ACCOUNT_ID_KEY, accountId).apply();
    }
}
