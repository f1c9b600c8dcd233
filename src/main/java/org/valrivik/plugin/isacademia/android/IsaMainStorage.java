/*
 * Persists the schedule's preferred display mode as the enum constant's name in the inherited
 * storage, and falls back to ONE_DAY when nothing has been saved.
 */
package org.valrivik.plugin.isacademia.android;

import org.valrivik.platform.android.core.ValriVikStorage;

/**
 *
 * IsaMainStorage - Storage for ISA settings and other small things.
 *
 */
public class IsaMainStorage extends ValriVikStorage {

    private static final String ISA_PREFERRED_DISPLAY_MODE_KEY = "ISA_PREFERRED_DISPLAY_MODE";


    public void setPreferredDisplayMode(IsaScheduleMainFragment.DisplayMode mode) {
        storage.edit().putString(ISA_PREFERRED_DISPLAY_MODE_KEY, mode.name()).apply();
    }


    /**
     * valueOf throws IllegalArgumentException if the stored string no longer matches a DisplayMode
     * constant name.
     */
    public IsaScheduleMainFragment.DisplayMode getPreferredDisplayMode() {
        return IsaScheduleMainFragment.DisplayMode.valueOf(storage.getString(ISA_PREFERRED_DISPLAY_MODE_KEY, IsaScheduleMainFragment.DisplayMode.ONE_DAY.name()));
    }

}
