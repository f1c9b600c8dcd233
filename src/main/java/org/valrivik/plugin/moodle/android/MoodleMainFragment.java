/*
 * Hosts the Moodle tabs behind a bottom navigation bar. It adds courses and calendar tabs, plus a
 * settings tab unless a string setting hides it, and replaces a child fragment in the container on
 * each selection. Each child gets a copy of this fragment's arguments; the calendar tab reuses
 * IsaScheduleListFragment with extra arguments. The selected tab id is saved and restored. After a
 * restore, no child is created here, because the child fragment manager brings back the one it
 * had.
 */
package org.valrivik.plugin.moodle.android;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.plugin.isacademia.android.IsaScheduleListFragment;
import org.valrivik.plugin.moodle.R;

import timber.log.Timber;

public class MoodleMainFragment extends ValriVikFragment {

    private static final String SELECTED_TAB_STATE_KEY = "SELECTED_TAB_STATE_KEY";

    /**
     * Used both as menu item ids and as the cases in showSelectedTab.
     */
    private static final int COURSES_BOTTOM_TAB_ID = 0;
    private static final int CALENDAR_BOTTOM_TAB_ID = 1;
    private static final int SETTINGS_BOTTOM_TAB_ID = 2;

    private static final String MOODLE_VARIANT_STRING = "moodle";

    private Bundle mainArgs;

    private BottomNavigationView bottomNavigationView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mainArgs = getArguments();
        // Falls back to an empty bundle so showSelectedTab can always copy it with new
        // Bundle(mainArgs).
        mainArgs = mainArgs == null ? new Bundle() : mainArgs;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.moodle_2_main, container, false);

        bottomNavigationView = v.findViewById(R.id.moodle_2_main_bottom_nav_view);
        Menu menu = bottomNavigationView.getMenu();

        menu.add(Menu.NONE, COURSES_BOTTOM_TAB_ID, 0, getString(R.string.moodle_courses_tab))
                .setIcon(R.drawable.moodle_courses);
        menu.add(Menu.NONE, CALENDAR_BOTTOM_TAB_ID, 1, getString(R.string.moodle_calendar_tab))
                .setIcon(R.drawable.sdk_calendar);
        // Boolean.parseBoolean yields true only for "true" in any case, so any other or missing
        // value keeps the settings tab.
        if (!Boolean.parseBoolean(getString("hide_main_settings")))
            menu.add(Menu.NONE, SETTINGS_BOTTOM_TAB_ID, 2, getString(R.string.sdk_settings))
                    .setIcon(R.drawable.sdk_settings);

        // Starts on the courses tab unless a saved state holds the previous selection.
        int selected = COURSES_BOTTOM_TAB_ID;
        if (savedInstanceState != null) {
            selected = savedInstanceState.getInt(SELECTED_TAB_STATE_KEY);
        }
        bottomNavigationView.setSelectedItemId(selected);
        MenuItem item = menu.findItem(selected);
        item.setChecked(true);

        // Set after the initial selection, so the setSelectedItemId call above does not yet reach
        // showSelectedTab.
        bottomNavigationView.setOnItemSelectedListener(item1 -> {
            showSelectedTab(item1);
            return true;
        });

        // On a fresh start the first tab is shown by hand, since no listener ran for the initial
        // selection.
        if (savedInstanceState == null) {
            showSelectedTab(item);
        }

        return v;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SELECTED_TAB_STATE_KEY, bottomNavigationView.getSelectedItemId());
    }

    private void showSelectedTab(MenuItem item) {
        FragmentTransaction trans = getChildFragmentManager().beginTransaction();

        Fragment newFgm;
        // A copy, so the calendar extras never leak into mainArgs or into the other tabs.
        Bundle bd = new Bundle(mainArgs);

        switch (item.getItemId()) {
            case COURSES_BOTTOM_TAB_ID:
                newFgm = new MoodleCoursesTabFragment();
                break;
            case CALENDAR_BOTTOM_TAB_ID:
                newFgm = new IsaScheduleListFragment();
                // The calendar tab is a schedule list put in the moodle variant, with a title and
                // headless off, shown in list-only mode.
                bd.putString("ARG_VARIANT_KEY", MOODLE_VARIANT_STRING);
                bd.putBoolean("ARG_HEADLESS_KEY", false);
                bd.putString("ARG_TITLE_KEY",
                        getString(R.string.moodle_calendar_tab));
                bd.putBoolean("ARG_LIST_ONLY_MODE_KEY",
                        true);
                break;
            case SETTINGS_BOTTOM_TAB_ID:
                newFgm = new MoodleSettingsFragment();
                break;
            default:
                // An unknown id is logged and no transaction is committed, so the current tab
                // stays.
                Timber.e(new RuntimeException("Unknown tabId. Should never happen"));
                return;
        }

        newFgm.setArguments(bd);

        // replace removes whichever tab fragment is in the container before adding the new one.
        trans.replace(R.id.moodle_2_main_fragment_container, newFgm);
        trans.commit();
    }
}
