package org.valrivik.plugin.moodle.android;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.valrivik.platform.android.utils.CastUtils;
import org.valrivik.plugin.moodle.R;
import org.valrivik.plugin.moodle.thrift.MoodleCourse;

import timber.log.Timber;

/**
 * This is the main tabs container. It adds the bottom navigation bar and takes care of showing the module fragments.
 */
public class MoodleCourseMainFragment extends MoodleFragment {

    static final String ARG_COURSE_ID_KEY = "ARG_COURSE_ID_KEY";
    static final String ARG_COURSE_KEY = "ARG_COURSE_KEY";

    private static final String SELECTED_TAB_STATE_KEY = "SELECTED_TAB_STATE_KEY";

    /**
     * These ids serve as both the menu item ids and their order. Id 0 (Files) is always added and
     * is the default selection.
     */
    private static final int FILES_BOTTOM_TAB_ID = 0;
    private static final int ASSIGNMENTS_BOTTOM_TAB_ID = 1;
    private static final int GRADES_BOTTOM_TAB_ID = 2;

    private BottomNavigationView bottomNavigationView;

    private String courseId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get courseId to send in the bundle to subFragments

        Bundle args = this.getArguments();
        MoodleCourse course = null;

        // An ARG_COURSE_KEY course takes precedence over the data URI's id query parameter. If
        // neither yields an id, an error is logged and courseId stays null, which is then passed
        // on to every tab.
        if (args != null) {
            Uri dataUri = CastUtils.getParcelable(args, "DATA_URI", Uri.class);
            if (args.containsKey(ARG_COURSE_KEY)) {
                // course passed directly in the arguments
                course = CastUtils.getParcelable(args, ARG_COURSE_KEY, MoodleCourse.class);
            } else {
                // course id taken from the data URI
                if (dataUri != null) {
                    String courseId = dataUri.getQueryParameter("id"); //example ?id=12345
                    if (courseId != null) {
                        this.courseId = courseId;
                    } else {
                        Timber.e(new RuntimeException("Couldn't parse courseId"));
                    }
                } else {
                    Timber.e(new RuntimeException("Couldn't parse courseId"));
                }
            }
        }

        // Resource tracking only happens when a full course object was passed.
        if (course != null) {
            trackViewResource(course.trackingId);
            this.courseId = course.id;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        /* **************** INFLATION / RETRIEVING VIEWS **************** */

        View view = inflater.inflate(R.layout.moodle_2_main, container, false);

        bottomNavigationView = view.findViewById(R.id.moodle_2_main_bottom_nav_view);

        final Menu bottomNavigationViewMenu = bottomNavigationView.getMenu();
        bottomNavigationViewMenu
                .add(Menu.NONE, FILES_BOTTOM_TAB_ID, FILES_BOTTOM_TAB_ID, getString(R.string.moodle_files_tab))
                .setIcon(R.drawable.moodle_files);
        // Only a value of "true" (in any letter case) hides the tab; any other value keeps it.
        if (!Boolean.parseBoolean(getString("hide_assignment_page"))) {
            bottomNavigationViewMenu
                    .add(Menu.NONE, ASSIGNMENTS_BOTTOM_TAB_ID, ASSIGNMENTS_BOTTOM_TAB_ID, getString(R.string.moodle_assignments_tab))
                    .setIcon(R.drawable.moodle_assignment_filled);
        }
        if (!Boolean.parseBoolean(getString("hide_grade_page"))) {
            bottomNavigationViewMenu
                    .add(Menu.NONE, GRADES_BOTTOM_TAB_ID, GRADES_BOTTOM_TAB_ID, getString(R.string.moodle_grades_tab))
                    .setIcon(R.drawable.moodle_grade);
        }

        // check SavedInstanceState of Fragment, if it has been recreated
        int currentPageId = 0;
        if (savedInstanceState != null) {
            currentPageId = savedInstanceState.getInt(SELECTED_TAB_STATE_KEY);
        }

        bottomNavigationView.setSelectedItemId(currentPageId);

        final MenuItem menuItem = bottomNavigationViewMenu.findItem(currentPageId);
        menuItem.setChecked(true);

        // hide BottomNavigationView if only Files tab is available
        if (bottomNavigationViewMenu.size() <= 1) {
            bottomNavigationView.setVisibility(View.GONE);
        } else {
            bottomNavigationView.setVisibility(View.VISIBLE);
        }

        // show the fragment of the tab the user selects
        bottomNavigationView.setOnItemSelectedListener(menuItem1 -> {
            showSelectedTab(menuItem1);
            return true;
        });

        // On recreation the child fragment manager restores the tab fragment itself, so replacing
        // it here would create a duplicate load.
        if (savedInstanceState == null) {
            showSelectedTab(menuItem);
        }

        /* **************** ENDS **************** */

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Selected tab is to be saved to restore the state when the fragment is recreated
        savedInstanceState.putInt(SELECTED_TAB_STATE_KEY, bottomNavigationView.getSelectedItemId());
    }

    private void showSelectedTab(MenuItem item) {

        /* **************** BUILD BUNDLE FOR FRAGMENT **************** */

        // courseId to send in the bundle to sub-Fragments
        Bundle bundle = new Bundle();
        bundle.putString(MoodleCourseMainFragment.ARG_COURSE_ID_KEY, courseId);

        /* **************** SHOW FRAGMENT FROM SELECTED TAB **************** */

        Fragment fragmentToDisplay;

        switch (item.getItemId()) {
            case FILES_BOTTOM_TAB_ID:
                fragmentToDisplay = new MoodleCourseFragment();
                break;
            case ASSIGNMENTS_BOTTOM_TAB_ID:
                fragmentToDisplay = new MoodleAssignmentsFragment();
                break;
            case GRADES_BOTTOM_TAB_ID:
                fragmentToDisplay = new MoodleGradesFragment();
                break;
            // Returns without replacing, so the current tab stays shown.
            default:
                Timber.e(new RuntimeException("Unknown tabId. Should never happen"));
                return;
        }

        fragmentToDisplay.setArguments(bundle);

        // replace the current fragment with the one from the selected tab
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Replace keeps one tab fragment in the container. Each selection builds a new instance,
        // so switching tabs reloads its data.
        transaction.replace(R.id.moodle_2_main_fragment_container, fragmentToDisplay);
        transaction.commit();

        /* **************** ENDS **************** */
    }

}
