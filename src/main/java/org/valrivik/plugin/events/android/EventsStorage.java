package org.valrivik.plugin.events.android;

import java.util.HashSet;
import java.util.Set;

import org.valrivik.platform.android.core.ValriVikStorage;

/**
 * The Events Persistent Storage used to store user-specific
 * data such as favorites or reminders configuration.
 */
public class EventsStorage extends ValriVikStorage {
    /**
     * Key to use to store/retrieve the Favorites as a Set<String>
     */
    private static final String FAVORITES_KEY = "FAVORITES_KEY";
    /**
     * Key for reminders
     */
    private final static String DEFAULT_REMINDER_KEY = "DEFAULT_REMINDER_KEY";
    /**
     * -1 marks "no reminder", so a reminder stored as exactly -1 ms would read back as null.
     */
    private final static long NO_REMINDER = -1;
    
    public Set<String> getFavoriteItems() {
        // Gives an empty set when no favorites have been stored.
        return storage.getStringSet(FAVORITES_KEY, new HashSet<>());
    }
    
    public void addRemoveFavoriteItem(String itemId, boolean value) {
        // A copy is edited because the set from getStringSet must not be modified. Writing back
        // the same instance may also not be persisted.
        Set<String> favorites = new HashSet<>(getFavoriteItems());
        if (value) {
            favorites.add(itemId);
        } else {
            favorites.remove(itemId);
        }
        
        // apply() writes asynchronously, but later reads in this process already see the new set.
        storage.edit().putStringSet(FAVORITES_KEY, favorites).apply();
    }
    
    //REMINDERS
    /**
     * Retrieves the default reminder time in milli time.
     * @return null if there is no default reminder
     */
    public Long getDefaultReminder() {
        long ret = storage.getLong(DEFAULT_REMINDER_KEY, NO_REMINDER);
        if (ret == NO_REMINDER) {
            return null;
        }
        return ret;
    }
    
    /**
     * Sets the default reminder time
     * @param value the time or null to set no default reminder
     */
    public void setDefaultReminder(Long value) {
        // null is stored as the NO_REMINDER sentinel, which getDefaultReminder turns back into
        // null.
        long timeValue = value == null ? NO_REMINDER : value;
        storage.edit().putLong(DEFAULT_REMINDER_KEY, timeValue).apply();
    }
}
