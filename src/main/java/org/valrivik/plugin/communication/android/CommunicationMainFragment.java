/*
 * Hosts the communication screen: a bottom navigation bar whose tabs come from the server, and a
 * child container holding the selected tab's screen. onCreateView picks the starting tab from
 * saved state or from a DATA_URI argument. On each reply to the worker's tabs call, updateDisplay
 * rebuilds the menu when the tab order changed, refreshes badges and selects a tab.
 * showSelectedTab swaps the child fragment and uses createdTabId to avoid replacing the one
 * already shown. A receiver on the "refreshTabs" silent URI reloads when resumed and otherwise
 * invalidates the cache.
 */
package org.valrivik.plugin.communication.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.valrivik.platform.android.core.LocalBroadcastManager;
import org.valrivik.platform.android.core.ValriVikActivity;
import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.io.ObservableThriftCall;
import org.valrivik.platform.android.ui.ColorfulSwipeRefreshLayout;
import org.valrivik.platform.android.utils.CastUtils;
import org.valrivik.platform.android.utils.ThemeUtils;
import org.valrivik.plugin.communication.R;
import org.valrivik.plugin.communication.thrift.CommMessageFolder;
import org.valrivik.plugin.communication.thrift.CommTab;
import org.valrivik.plugin.communication.thrift.CommTabsReply;
import org.valrivik.plugin.communication.thrift.CommunicationServiceClient;

import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

/**
 * This Fragment holds all the representation logic behind the main view of the Communication plugin.
 */
public class CommunicationMainFragment extends ValriVikFragment {

    /**
     * Bundle keys for the selected tab and for the tab whose fragment is in the container.
     */
    private static final String STATE_SELECTED_TAB_ID = "SELECTED_TAB_ID";
    private static final String STATE_CREATED_TAB_ID = "STATE_CREATED_TAB_ID";

    private final CompositeSubscription subscriptions = new CompositeSubscription();
    private CommunicationMainWorker worker = null;

    private BottomNavigationView bottomNavigationView;
    /**
     * Menu item ids are tab type values, and showSelectedTab maps them with
     * CommMessageFolder.findByValue, so tab types and folders must share numbering.
     */
    private Integer selectedTabId;
    /**
     * Id of the tab whose fragment is in the container; null until the first tab is shown.
     */
    private Integer createdTabId;

    /**
     * Used only as a loading indicator, since pull-to-refresh is turned off in onCreateView.
     */
    private ColorfulSwipeRefreshLayout pullRefreshLayout = null;
    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver refreshReceiver;

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // Relies on onCreateView having run, because that is where selectedTabId is first
        // assigned; putInt unboxes it.
        state.putInt(STATE_SELECTED_TAB_ID, selectedTabId);
        // Only saved once a tab fragment has been shown.
        if (createdTabId != null)
            state.putInt(STATE_CREATED_TAB_ID, createdTabId);
    }



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        worker = createOrGetWorker(this, CommunicationMainWorker.class);
        broadcastManager = LocalBroadcastManager.getInstance(getContext());
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Resumed: reload now without the cache. Otherwise drop the cached tabs so the
                // next onResume fetches fresh ones.
                if (isResumed()) {
                    updateDisplay(true);
                } else {
                    ((ObservableThriftCall<CommTabsReply>) worker.methodCall(CommunicationServiceClient.GetCommTabsCall.class, null)).invalidateCache();
                }
            }
        };

        // The filter comes from the base class, built from the "refreshTabs" silent URI name.
        broadcastManager.registerReceiver(refreshReceiver, intentFilterForSilentUri("refreshTabs"));
    }

    /**
     * Same flow as in the groups list: clear, optionally invalidate, then subscribe the spinner
     * glue and the observer.
     */
    private void updateDisplay(final boolean invalidateCache) {
        subscriptions.clear();
        ObservableThriftCall<CommTabsReply> call = (ObservableThriftCall<CommTabsReply>) worker.methodCall(CommunicationServiceClient.GetCommTabsCall.class, null);
        RequestObserver<CommTabsReply> observer = new RequestObserver<CommTabsReply>() {
            @Override
            public void onEmit(CommTabsReply data) {
                final Menu menu = bottomNavigationView.getMenu();
                final List<Integer> oldOrder = new ArrayList<>();
                // The reply's tab types in order, compared with the ids of the current menu items.
                final List<Integer> newOrder = data.tabs.stream().map(v -> v.type.getValue()).collect(Collectors.toList());
                for (int i = 0; i < menu.size(); ++i) oldOrder.add(menu.getItem(i).getItemId());
                // The menu is rebuilt only when ids or order differ. Menu [INBOX, SENT] with reply
                // [INBOX, SENT] is left as is, while reply [SENT, INBOX] clears and re-adds both
                // items.
                if (!oldOrder.equals(newOrder)) {
                    menu.clear();
                    for (int i = 0; i < data.tabs.size(); i++) {
                        final CommTab tab = data.tabs.get(i);
                        // The item id is the type value and the order is the position; the "dummy"
                        // title is replaced in the switch below.
                        final MenuItem menuItem = menu.add(Menu.NONE, tab.type.getValue(), i, "dummy");
                        switch (tab.type) {
                            case INBOX:
                                menuItem.setTitle(R.string.communication_inbox_tab)
                                        .setIcon(R.drawable.communication_inbox);
                                break;
                            case SENT:
                                menuItem.setTitle(R.string.communication_sent_tab)
                                        .setIcon(R.drawable.sdk_send);
                                break;
                            case ARCHIVE:
                                menuItem.setTitle(R.string.communication_archive_tab)
                                        .setIcon(R.drawable.communication_archive);
                                break;
                            case DRAFTS:
                                menuItem.setTitle(R.string.communication_draft_tab)
                                        .setIcon(R.drawable.sdk_file_filled);
                                break;
                            case GROUPS:
                                menuItem.setTitle(R.string.communication_group_tab)
                                        .setIcon(R.drawable.sdk_group);
                                break;
                            // An unknown type is logged, and its item stays in the menu with the
                            // placeholder title.
                            default:
                                Timber.e(new RuntimeException("Unknown comTab type"));
                        }
                    }
                }


                // Badges are refreshed on every reply, even when the menu was kept.
                updateBadges(data.tabs);

                // Any tab tap goes through showSelectedTab and is always accepted.
                bottomNavigationView.setOnItemSelectedListener(item -> {
                    showSelectedTab(item);
                    return true;
                });

                // Selecting an item can invoke the listener; the explicit showSelectedTab call
                // below then does nothing, because createdTabId already matches.
                bottomNavigationView.setSelectedItemId(selectedTabId);
                MenuItem item = menu.findItem(selectedTabId);
                // If the stored tab is not in the new menu, the first tab is shown instead.
                if (item == null && menu.size() > 0) {
                    item = menu.getItem(0);
                }
                if (item != null) {
                    item.setChecked(true);
                    showSelectedTab(item);
                }
            }

            @Override
            public void onFromCacheBecauseError() {
                // do nothing
            }

            @Override
            public void onErrorRetry() {
                // A retry allows the cached reply.
                updateDisplay(false);
            }
        };

        // Invalidating before subscribing keeps the stale reply from reaching the observer.
        if (invalidateCache) {
            call.invalidateCache();
        }

        subscriptions.add(call.subscribeToWorkingStateChange(ObservableThriftCall.getGlueFor(pullRefreshLayout)));
        subscriptions.add(call.subscribeToData(observer));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The title is blanked; the groups tab sets its own title when its view is created.
        safeCallOnParent(ValriVikActivity.class, activity -> activity.getSupportActionBar().setTitle(""));

        // no need to attach to root: SwipeRefreshLayout
        View view = inflater.inflate(R.layout.communication_main_tabs, container, false);

        // The inflated layout is wrapped in the refresh layout, which is what this method returns.
        pullRefreshLayout = new ColorfulSwipeRefreshLayout(getContext());
        pullRefreshLayout.addView(view);
        pullRefreshLayout.setEnabled(false); // pull to refresh is disabled; only the working state is shown

        bottomNavigationView = view.findViewById(R.id.communication_main_bottom_nav_view);

        // A fresh start defaults to INBOX; a "folder" query parameter can change it, and the
        // "/viewSubscriptions" path overrides both. For example, /viewSubscriptions?folder=SENT
        // selects GROUPS.
        if (savedInstanceState == null) {
            selectedTabId = CommMessageFolder.INBOX.getValue();
            Bundle bundle = this.getArguments();
            if (bundle != null) {
                Uri dataUri = CastUtils.getParcelable(bundle, "DATA_URI", Uri.class);
                if (dataUri != null) {
                    String folder = dataUri.getQueryParameter("folder");
                    if (folder != null) {
                        // The query value must match a CommMessageFolder constant name exactly;
                        // otherwise INBOX stays selected.
                        try {
                            selectedTabId = CommMessageFolder.valueOf(folder).getValue();
                        } catch (IllegalArgumentException e) {
                            Timber.e(e);
                        }
                    }
                    if ("/viewSubscriptions".equals(dataUri.getPath())) {
                        selectedTabId = CommMessageFolder.GROUPS.getValue();
                    }
                }
            }
        } else {
            // Recreation restores both ids from the bundle written in onSaveInstanceState.
            selectedTabId = savedInstanceState.getInt(STATE_SELECTED_TAB_ID);
            createdTabId = savedInstanceState.getInt(STATE_CREATED_TAB_ID);
        }

        return pullRefreshLayout;
    }

    /**
     * Launches the appropriate screen of the corresponding tab of the {@link CommunicationMainFragment}
     *
     * @param menu the selected tab
     */
    private void showSelectedTab(MenuItem menu) {
        // The transaction is committed only when a replacement is made; the early returns leave it
        // unused.
        final FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        // Null here means the item id matches no folder.
        final CommMessageFolder tabId = CommMessageFolder.findByValue(menu.getItemId());
        if (tabId == null) {
            Timber.e(new RuntimeException("Unknown comm tabId"));
            return;
        }

        // If it is the same tab, avoid recreating the fragment
        if (createdTabId != null && menu.getItemId() == createdTabId) {
            return;
        }
        // Recorded before the switch, so repeat selections of this id return early.
        createdTabId = menu.getItemId();

        switch (tabId) {
            case INBOX:
                fragmentTransaction.replace(R.id.communication_main_fragment_container,
                        CommunicationMessagesFragment.newInstance(CommMessageFolder.INBOX));
                break;
            case SENT:
                fragmentTransaction.replace(R.id.communication_main_fragment_container,
                        CommunicationMessagesFragment.newInstance(CommMessageFolder.SENT));
                break;
            case ARCHIVE:
                fragmentTransaction.replace(R.id.communication_main_fragment_container,
                        CommunicationMessagesFragment.newInstance(CommMessageFolder.ARCHIVE));
                break;
            case DRAFTS:
                fragmentTransaction.replace(R.id.communication_main_fragment_container,
                        CommunicationMessagesFragment.newInstance(CommMessageFolder.DRAFTS));
                break;
            // The groups tab gets a new CommunicationGroupsFragment with no arguments.
            case GROUPS:
                fragmentTransaction.replace(R.id.communication_main_fragment_container,
                        new CommunicationGroupsFragment());
                break;
            default:
                Timber.e(new RuntimeException("Unknown comm tabId"));
        }

        // Updating selectedTabId lets onSaveInstanceState and the next reply restore this tab.
        selectedTabId = menu.getItemId();
        fragmentTransaction.commit();
    }

    /**
     * One badge per tab, keyed by type value. A null badge hides it. A digit string shows that
     * number in white; any other text shows 0 with the text in the background colour. For example,
     * "3" shows 3, while "new" shows a plain dot-like badge.
     */
    public void updateBadges(List<CommTab> commTabs) {
        for (final CommTab tab : commTabs) {
            final BadgeDrawable badgeDrawable = bottomNavigationView.getOrCreateBadge(tab.type.getValue());
            badgeDrawable.setVisible(tab.badge != null);

            if (tab.badge == null) continue;

            // The string counts as a number only if it is one or more ASCII digits.
            final boolean isInt = tab.badge.matches("^[0-9]+$");
            // Holds the theme accent colour, used for both the background and the text of
            // non-numeric badges.
            final int colorRed = ThemeUtils.getThemeAccentColor(getContext());

            badgeDrawable.setNumber(isInt ? Integer.parseInt(tab.badge) : 0);
            // non-numeric badge: text takes the background color so no number is visible
            badgeDrawable.setBadgeTextColor(isInt ? Color.WHITE : colorRed);
            badgeDrawable.setBackgroundColor(colorRed);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing unsubscribes the spinner glue, so the spinner is stopped by hand.
        subscriptions.clear();
        pullRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads the tabs, and the cache is allowed.
        updateDisplay(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        broadcastManager.unregisterReceiver(refreshReceiver);
    }
}
