/*
 * Shows a swipeable schedule: a ViewPager over a fixed array of 400 dates, where each page is an
 * IsaSchedulePageFragment given only its index, and getTabs exposes the dates behind those
 * indexes. The start date comes from the deep link, then the arguments, then the saved state, each
 * overriding the previous one. The display mode loaded from storage sets the step between tabs
 * (one day, three days or one week), and LIST hands the screen to IsaScheduleListFragment instead.
 * Pages share the scroll position and a per-day first/last hour range through this fragment's
 * getters and updateFirstLastHourFor.
 */
package org.valrivik.plugin.isacademia.android;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;

import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alamkanak.weekview.WeekViewEvent;

import java.util.HashMap;
import java.util.Map;

import org.valrivik.platform.android.core.GlobalContext;
import org.valrivik.platform.android.core.ValriVikActivity;
import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.utils.CastUtils;
import org.valrivik.platform.android.utils.CollectionUtils;
import org.valrivik.platform.android.utils.DialogUtils;
import org.valrivik.platform.android.utils.DisplayUtils;
import org.valrivik.plugin.isacademia.R;
import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.temporal.TemporalAdjusters;

import timber.log.Timber;

public class IsaScheduleMainFragment extends ValriVikFragment {
    public static final String ARG_LOCAL_DATE_KEY = "LOCAL_DATE";

    public LocalDate[] getTabs() {
        return tabs;
    }

    public double getScrollHour() {
        return scrollHour;
    }

    public void setScrollHour(double scrollHour) {
        this.scrollHour = scrollHour;
    }

    public float getScrollHeight() {
        return scrollHeight;
    }

    public void setScrollHeight(float scrollHeight) {
        this.scrollHeight = scrollHeight;
    }

    /**
     * Sets the pager size to 2 * MAX_SWIPE = 400 tabs with the origin at index MAX_SWIPE - 1 =
     * 199, leaving 199 steps back and 200 steps forward.
     */
    private static final int MAX_SWIPE = 200;
    private static final String TODAY_DATE = "TODAY";
    private static final String CURRENT_SCROLL_HOUR = "SCROLL_HOUR";
    private static final String CURRENT_SCROLL_HEIGHT = "SCROLL_HEIGHT";

    /**
     * The array is filled in place by createTabs and never replaced, so a reference obtained from
     * getTabs sees later rebuilds.
     */
    private final LocalDate[] tabs = new LocalDate[2 * MAX_SWIPE];
    private ViewPager viewPager;
    private double scrollHour;
    private float scrollHeight;

    private DisplayMode displayMode = DisplayMode.ONE_DAY;
    private IsaMainStorage storage = null;
    /** First and last hour for each day. This is first hour, last hour */
    private final Map<LocalDate, Pair<Float, Float>> firstLastHourByDay = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createOrGetWorker(this, IsaMainWorker.class);

        storage = GlobalContext.createOrGetStorage(((ValriVikActivity) getActivity()), IsaMainStorage.class);
        scrollHour = 8d;
        // Converts 50 dp to pixels; with a density of 2.0 the default scroll height is 100 px.
        scrollHeight = getResources().getDisplayMetrics().density * 50f;

        LocalDate originDate = LocalDate.now();

        // Date given by the deep link
        Bundle bundle = getArguments();
        Uri data = CastUtils.getParcelable(bundle, "DATA_URI", Uri.class);
        // LocalDate.parse expects an ISO date such as yyyy-MM-dd and throws DateTimeParseException
        // on any other text.
        if (data != null && data.getQueryParameter("date") != null) {
            String isoDate = data.getQueryParameter("date");
            originDate = LocalDate.parse(isoDate);
        }

        // Date given in the arguments
        if (bundle.getSerializable(ARG_LOCAL_DATE_KEY) != null) {
            // An explicit date argument takes precedence over the deep link date.
            originDate = (LocalDate) bundle.getSerializable(ARG_LOCAL_DATE_KEY);
        }

        displayMode = storage.getPreferredDisplayMode();
        // A display wider than 460 forces WEEK over any stored preference, LIST included, and the
        // forced mode is not written back to storage; otherwise a stored LIST schedules the list
        // fragment, yet tabs are still built below.
        if (displayMode != DisplayMode.WEEK && DisplayUtils.getDisplayDimensions(getContext()).first > 460f) {
            displayMode = DisplayMode.WEEK;
        } else if (displayMode == DisplayMode.LIST) {
            openListFragmentAndSendArgs(originDate);
        }

        // Saved state is applied after the mode is chosen and wins over both the deep link and the
        // arguments, so a recreated screen keeps the date the user was viewing.
        if (savedInstanceState != null) {
            originDate = CastUtils.getSerializable(savedInstanceState, TODAY_DATE, LocalDate.class);
            scrollHour = savedInstanceState.getDouble(CURRENT_SCROLL_HOUR, scrollHour);
            scrollHeight = savedInstanceState.getFloat(CURRENT_SCROLL_HEIGHT, scrollHeight);
        }

        createTabs(originDate);



        // Toolbar
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewPager = (ViewPager) inflater.inflate(R.layout.sdk_2_view_pager, container, false);

        safeCallOnParent(ValriVikActivity.class, activity -> activity.getSupportActionBar().setTitle(R.string.isa_2_schedule));

        final FragmentStatePagerAdapter fpAdapter = new FragmentStatePagerAdapter(getChildFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @Override
            public Fragment getItem(int position) {
                Fragment fragment = new IsaSchedulePageFragment();

                Bundle arguments = new Bundle();
                // A page receives only its position; the date it stands for has to be looked up in
                // tabs.
                arguments.putInt("CURR_PAGE", position);
                fragment.setArguments(arguments);

                return fragment;
            }

            @Override
            public int getCount() {
                return tabs.length;
            }

            // Returns the page title for the top indicator
            @Override
            public CharSequence getPageTitle(int position) {
                // Titles are the bare index, e.g. "199" for the origin tab.
                return position + "";
            }

            @Override
            public int getItemPosition(Object object) {
                // Returning POSITION_NONE makes notifyDataSetChanged destroy and recreate every
                // page, which goToDate relies on because the same positions then map to new dates.
                return POSITION_NONE;
            }
        };

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                trackEvent("ScrollToDay", CollectionUtils.mapOf("date", tabs[position].toString()));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        viewPager.setAdapter(fpAdapter);


        // Fullscreen on small screens
        safeCallOnParent(ValriVikActivity.class, activity -> {
            final Window window = activity.getWindow();
            // On displays shorter than 460 the status bar and the action bar are hidden; Android R
            // and later use the insets controller, and older versions use the fullscreen system UI
            // flag.
            if (DisplayUtils.getDisplayDimensions(getContext()).second < 460f) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    window.setDecorFitsSystemWindows(false);
                    window.getInsetsController().hide(WindowInsets.Type.statusBars());
                } else {
                    int flags = View.SYSTEM_UI_FLAG_FULLSCREEN;
                    window.getDecorView().setSystemUiVisibility(flags);
                }

                // Remove toolbar
                activity.getSupportActionBar().hide();
            }
        });

        return viewPager;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Jumps without animation to the origin tab; after recreation that tab holds the date that
        // was current when state was saved.
        viewPager.setCurrentItem(MAX_SWIPE - 1, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved when no pager was created, so only a fragment that built its view
        // stores a date to restore.
        if(viewPager != null) {
            // Stores the date of the visible page rather than the original origin, so on
            // recreation it becomes the new origin at index 199.
            outState.putSerializable(TODAY_DATE, tabs[viewPager.getCurrentItem()]);
            outState.putDouble(CURRENT_SCROLL_HOUR, scrollHour);
            outState.putFloat(CURRENT_SCROLL_HEIGHT, scrollHeight);
        }
    }

    /**
     * Returns the name used to track this screen in the analytics.
     *
     * @return The screen's name.
     */
    @Override
    protected String provideScreenName() {
        return "/isacademia/schedule";
    }

    // The tab at index MAX_SWIPE - 1 holds the origin date (or its week's Monday)
    private void createTabs(LocalDate originDate) {
        // Each loop steps d forward before storing it, so tabs[i] = start + (i + 1) steps; with
        // start = origin - 200 steps, tabs[0] is origin - 199 steps, tabs[199] is origin and
        // tabs[399] is origin + 200 steps.
        switch(displayMode) {
            // LIST gets daily tabs so the pager built before the list replaces this fragment has dates.
            case LIST:
            case ONE_DAY: {
                LocalDate d = originDate.minusDays(MAX_SWIPE);
                for (int i = 0; i < tabs.length; i++) {
                    d = d.plusDays(1);
                    tabs[i] = d;
                }
                break;
            }
            case THREE_DAYS: {
                // TODO: Won't always display the same days.
                LocalDate d = originDate.minusDays(3 * MAX_SWIPE);
                for (int i = 0; i < tabs.length; i++) {
                    d = d.plusDays(3);
                    tabs[i] = d;
                }
                break;
            }
            case WEEK: {
                // The origin is first moved to the Monday on or before it, leaving a Monday
                // unchanged, so every tab is a Monday and tabs[199] starts the origin's week.
                LocalDate d = originDate.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).minusWeeks(MAX_SWIPE);
                for (int i = 0; i < tabs.length; i++) {
                    d = d.plusWeeks(1);
                    tabs[i] = d;
                }
                break;
            }
            default:
                // The tabs array is left untouched in this branch.
                Timber.e(new RuntimeException("Wrong schedule mode"));
                return;
        }
    }

    /**
     * The order matters: tabs are rebuilt before the adapter is notified so recreated pages see
     * the new dates, then the pager scrolls with animation to index 199; the view must already
     * exist.
     */
    public void goToDate(final LocalDate localDate) {
        createTabs(localDate);
        viewPager.getAdapter().notifyDataSetChanged();
        viewPager.setCurrentItem(MAX_SWIPE - 1, true);
    }

    public void selectDateDialog() {
        // The picker opens on the date of the page currently shown.
        final LocalDate initialDate = tabs[viewPager.getCurrentItem()];

        DialogUtils.showDatePicker(getContext(), initialDate, date -> {
            trackEvent("GoToDateSelected", CollectionUtils.mapOf("date", date.format(DateTimeFormatter.ISO_DATE)));
            goToDate(date);
        }, null, null);

    }

    /**
     * Widens the stored range for a day to cover the event: with a stored (9, 12), an event from 8
     * to 10 gives (8, 12), and a later one from 11 to 14 gives (8, 14); the first event for a day
     * stores its own start and end.
     */
    public void updateFirstLastHourFor(LocalDate date, WeekViewEvent event) {
        if (firstLastHourByDay.get(date) == null) {
            firstLastHourByDay.put(date, new Pair<>(IsaSchedulePageFragment.getTime(event.getStartTime()), IsaSchedulePageFragment.getTime(event.getEndTime())));
            return;
        }

        // Update first/last hour if needed
        if (firstLastHourByDay.get(date).first > IsaSchedulePageFragment.getTime(event.getStartTime())) {
            firstLastHourByDay.put(date, new Pair<>(IsaSchedulePageFragment.getTime(event.getStartTime()), firstLastHourByDay.get(date).second));
        }

        if (firstLastHourByDay.get(date).second < IsaSchedulePageFragment.getTime(event.getEndTime())) {
            firstLastHourByDay.put(date, new Pair<>(firstLastHourByDay.get(date).first, IsaSchedulePageFragment.getTime(event.getEndTime())));
        }
    }

    /**
     * Returns null for a day for which no event has been recorded.
     */
    public Pair<Float, Float> getFirstLastHourFor(LocalDate date) {
        return firstLastHourByDay.get(date);
    }

    /** Refresh the whole adapter by changing displayMode, and save preference */
    public void setDisplayModeAndRefresh(DisplayMode displayMode, LocalDate date) {
        // The new mode is persisted before switching, so LIST is also remembered for the next
        // launch.
        this.displayMode = displayMode;
        storage.setPreferredDisplayMode(displayMode);

        if (this.displayMode == DisplayMode.LIST) {
            openListFragmentAndSendArgs(date);
        } else {
            // goToDate rebuilds the tabs with the step of the new mode around the given date.
            goToDate(date);
        }
    }

    /** Open the list fragment */
    private void openListFragmentAndSendArgs(LocalDate date) {
        Fragment fragment = new IsaScheduleListFragment();
        Bundle args = new Bundle();
        args.putSerializable(IsaScheduleMainFragment.ARG_LOCAL_DATE_KEY, date);
        fragment.setArguments(args);
        // Replaces whatever occupies sdk_generic_body in the parent manager, removing this
        // fragment from it; commit is asynchronous, so the switch happens after the current call
        // returns.
        getParentFragmentManager().beginTransaction()
                .replace(R.id.sdk_generic_body, fragment)
                .commit();
    }

    public enum DisplayMode {ONE_DAY, THREE_DAYS, WEEK, LIST}
    public DisplayMode getDisplayMode() {
        return displayMode;
    }


    /**
     * Maps each mode to its localized label; the default branch logs an error and returns null.
     */
    public static String displayModeToStringLocal(DisplayMode displayMode, Context context) {
        switch (displayMode) {
            case ONE_DAY:
                return context.getString(R.string.isa_2_one_day);
            case THREE_DAYS:
                return context.getString(R.string.isa_2_three_days);
            case WEEK:
                return context.getString(R.string.isa_2_week);
            case LIST:
                return context.getString(R.string.isa_2_list);
            default:
                Timber.e(new RuntimeException("Wrong display mode"));
                return null;
        }
    }
}
