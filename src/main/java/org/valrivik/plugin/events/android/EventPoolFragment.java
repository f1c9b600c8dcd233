package org.valrivik.plugin.events.android;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.valrivik.platform.android.core.GlobalContext;
import org.valrivik.platform.android.core.ValriVikActivity;
import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.utils.CastUtils;
import org.valrivik.platform.android.utils.CollectionUtils;
import org.valrivik.platform.android.utils.ThemeUtils;
import org.valrivik.plugin.events.R;
import org.valrivik.plugin.events.thrift.EventCateg2;

/**
 *
 * This fragment is the main fragment loading a pool and displaying tabs.
 *
 */

public class EventPoolFragment extends ValriVikFragment {

    /**
     * Argument keys given to each EventPoolTabFragment. ARG_POOL_ID_KEY is also read from this
     * fragment's own arguments when there is no DATA_URI.
     */
    public static final String ARG_POOL_ID_KEY = "ARG_POOL_ID_KEY";
    public static final String ARG_CATEG_ID_KEY = "ARG_CATEG_ID_KEY";
    public static final String ARG_TAG_IDS_KEY = "ARG_TAG_IDS_KEY";

    private static final String SELECTEDTAB_SAVESTATE_KEY = "SELECTEDTAB_SAVESTATE_KEY";
    private static final String TABS_SAVESTATE_KEY = "TABS_SAVESTATE_KEY";

    private static final String EVENT_POOL_ID = "eventPoolId";
    private static final String CATEG_ID = "categId";
    private static final String TAG_IDS = "tagIds[]";
    private static final String USER_TICKET = "userTicket";

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ViewPager.OnPageChangeListener onPageChange;
    /**
     * "-1" is the pool id used when neither the URI nor the arguments supply one.
     */
    private String poolId = "-1";
    private ArrayList<String> initialTagIds = null;

    /**
     * The tabs available in this pool
     */
    private final ArrayList<EventCateg2> tabs = new ArrayList<>();

    private MaterialToolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ValriVikFragment.createOrGetWorker(this, EventPoolWorker.class);
        EventsStorage storage = GlobalContext.createOrGetStorage((ValriVikActivity) getActivity(), EventsStorage.class);

        // The list starts as one null tab, which means "no category". A categId in the URI
        // replaces it, and setTabs or the saved state later replaces the whole list.
        tabs.clear();
        // A null entry stands for a tab without a category
        tabs.add(null);

        Bundle args = getArguments();
        Uri uri = CastUtils.getParcelable(args, "DATA_URI", Uri.class);
        // If there is an Uri, we get our information from it
        if (uri != null) {
            poolId = uri.getQueryParameter(EVENT_POOL_ID);
            // The list is copied into an ArrayList because putStringArrayList in getItem needs
            // one. It is empty when the URI has no tagIds[] parameter.
            initialTagIds = new ArrayList<>(uri.getQueryParameters(TAG_IDS));
            String categId = uri.getQueryParameter(CATEG_ID);
            String userTicket = uri.getQueryParameter(USER_TICKET);
            if (categId != null) {
                // if a categ is passed, we display this first
                tabs.clear();
                // This title only shows once the list has two or more tabs. With this single tab,
                // configureTabLayout hides the tab bar.
                EventCateg2 initialTab = new EventCateg2.Builder().id(categId).value("initial tab").build();
                tabs.add(initialTab);
            }
            if (userTicket != null && savedInstanceState == null) {
                // We add the event ticket to the current User if there is one
                // The savedInstance == null is useful to avoid, in case of orientation change
                // that nothing harmful to happen. Indeed, the user could have removed the ticket
                // so reloading in this case would add it again!
                safeCallOnParent(GlobalContext.class, (globalContext) -> {
                    Set<String> tickets = globalContext.getEventTickets();
                    if (tickets == null) {
                        tickets = new HashSet<>();
                    } else {
                        // A copy is edited so the set returned by getEventTickets is never changed
                        // in place.
                        tickets = new HashSet<>(tickets);
                    }
                    tickets.add(userTicket);
                    globalContext.setEventTickets(tickets);
                });
            }
        } else {
            // no uri, then poolId is expected to be in the Bundle
            poolId = args.getString(ARG_POOL_ID_KEY, "-1");
        }
        // A URI without an eventPoolId parameter yields null here.
        if (poolId == null) {
            poolId = "-1";
        }
        this.onPageChange = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // The index is checked against the list size before use. The null "no category"
                // tab has no id or name, so it is not tracked.
                if (tabs.size() > position && tabs.get(position) != null) {
                    trackEvent("ShowTab", CollectionUtils.mapOf("poolId", poolId, "tabId", tabs.get(position).id, "name", tabs.get(position).value));
                }
            }
        };
    }

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {
        android.view.View content = inflater.inflate(R.layout.events_2_main, container, false);
        toolbar = content.findViewById(R.id.events_2_toolbar);

        safeCallOnParent(ValriVikActivity.class, pc -> {
            pc.setSupportActionBar(toolbar);
            pc.getSupportActionBar().setTitle("");
            pc.setupBackButton(toolbar);
        });

        viewPager = (ViewPager) content.findViewById(R.id.events_2_pool_pager);

        tabLayout = (TabLayout) content.findViewById(R.id.events_2_pool_tabs);
        tabLayout.setSelectedTabIndicatorColor(ThemeUtils.getThemeAccentColor(getContext()));
        tabLayout.setTabTextColors(ContextCompat.getColor(getContext(), R.color.dark_gray),
                ThemeUtils.getThemeAccentColor(getContext()));

        // These values depend on whether a savedInstanceState is present
        int initialTabId = -1;

        // If we are recreating...
        if (savedInstanceState != null) {
            // This index refers to the saved tab list restored just below, not to the list built
            // in onCreate.
            initialTabId = savedInstanceState.getInt(SELECTEDTAB_SAVESTATE_KEY);
            // The tabs were saved
            ArrayList<EventCateg2> tabsSaveState = CastUtils.getParcelableArrayList(savedInstanceState, TABS_SAVESTATE_KEY, EventCateg2.class);
            // onCreate rebuilt the tabs from the arguments, so the saved list must take
            // precedence. Otherwise, tabs received through setTabs would be lost on recreation.
            if (tabsSaveState != null) {
                tabs.clear();
                tabs.addAll(tabsSaveState);
            }
        }

        FragmentStatePagerAdapter adapter = new FragmentStatePagerAdapter(getChildFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {

            @Override
            public Fragment getItem(int position) {
                // Generates a new EventPoolTabFragment to be returned
                Fragment frag = new EventPoolTabFragment();

                // Sets up the fragment's arguments.
                Bundle args2 = new Bundle();
                EventCateg2 tab = tabs.get(position);
                args2.putString(ARG_CATEG_ID_KEY, tab == null ? null : tab.id);
                // Every tab gets the same tag ids from the URI. The value is null when there was
                // no URI.
                args2.putStringArrayList(ARG_TAG_IDS_KEY, initialTagIds);
                args2.putString(ARG_POOL_ID_KEY, poolId);
                frag.setArguments(args2);
                return frag;
            }

            @Override
            public int getCount() {
                return tabs.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                EventCateg2 tab = tabs.get(position);
                if (tab == null) {
                    // The null "no category" tab has no title.
                    return null;
                }
                return tab.value;
            }

            @Override
            public int getItemPosition(Object o) {
                // So that if the tabs change, all fragments' pages get recreated.
                return POSITION_NONE;
            }
        };

        viewPager.setAdapter(adapter);
        // This must come after setAdapter so the tabs are built from the adapter's page titles.
        tabLayout.setupWithViewPager(viewPager);

        // Computes the new positions of tabs and resizes the toolbar
        configureTabLayout(adapter, initialTabId);

        return content;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The tab list is saved together with this index so the index still points to the same tab
        // after restore.
        outState.putInt(SELECTEDTAB_SAVESTATE_KEY, viewPager.getCurrentItem());
        // The tab objects need to be saved because the tabs could change while the fragment lives
        // and the savedInstanceArgs would contain the old tabs
        outState.putParcelableArrayList(TABS_SAVESTATE_KEY, tabs);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is registered only between onResume and onPause, so tab tracking fires only
        // while the fragment is resumed.
        viewPager.addOnPageChangeListener(onPageChange);
    }

    @Override
    public void onPause() {
        super.onPause();
        viewPager.removeOnPageChangeListener(onPageChange);
    }

    @Override
    protected String provideScreenName() {
        return "/events/pool";
    }

    @Override
    protected Map<String, String> provideScreenParams() {
        return CollectionUtils.mapOf("poolId", poolId);
    }

    /**
     * Replaces the tabs and returns true, or returns false when newTabs is null or equal to the
     * current list. tabId picks the tab to select; when it is null, the previously selected tab's
     * id is used. This needs viewPager, so it must be called after onCreateView.
     */
    public synchronized boolean setTabs(List<EventCateg2> newTabs, String tabId) {
        if (newTabs == null) {
            return false;
        }
        if (tabs.equals(newTabs)) {
            return false;
        }
        // The selected tab is kept by its id rather than by its index in the new list of tabs.
        EventCateg2 oldSelectedTab = tabs.get(viewPager.getCurrentItem());

        if (tabId == null) {
            if (oldSelectedTab != null) {
                tabId = oldSelectedTab.id;
            }
        }

        tabs.clear();
        tabs.addAll(newTabs);

        // It stays -1 when no tab has the id, and configureTabLayout then leaves the current item
        // as is. If ids repeat, the last match wins.
        int newTabIndexId = -1;
        if (tabId != null) {
            for (int i = 0; i < tabs.size(); i += 1) {
                if (tabs.get(i) != null && tabId.equals(tabs.get(i).id)) {
                    newTabIndexId = i;
                }
            }
        }
        PagerAdapter adapter = viewPager.getAdapter();

        // This has to run before configureTabLayout, which reads the new count. Because
        // getItemPosition returns POSITION_NONE, every page is rebuilt.
        adapter.notifyDataSetChanged();

        // Computes the new positions of tabs and resizes the toolbar
        configureTabLayout(adapter, newTabIndexId);
        return true;
    }

    /**
     * Configures the tab layout
     * @param adapter
     * @param initialTabId tab to display (-1) means that nothing should change
     */
    private void configureTabLayout(PagerAdapter adapter, int initialTabId) {

        // We only need to show a tab bar if there are at least two tabs
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();

        if (adapter.getCount() < 2) {
            tabLayout.setVisibility(View.GONE);
            // With no tab bar, scroll flags 0 keep the toolbar pinned instead of scrolling away.
            params.setScrollFlags(0);
        } else {
            tabLayout.setVisibility(View.VISIBLE);
            // The toolbar scrolls off with the content and comes back on any downward scroll.
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
        }

        if (initialTabId != -1) {
            // false switches tabs without the smooth-scroll animation.
            viewPager.setCurrentItem(initialTabId, false);
        }
    }
}
