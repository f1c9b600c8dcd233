/*
 * Turns the banner list passed in the arguments into one adapter list, then renders it as a
 * RecyclerView built in code. buildEntries runs once per onCreateView: it puts the banner cells
 * first, then the link cells in a fixed order, and records each link's action in actions. The
 * adapter's type mapper sends each entry to one of two cell definers by getCellType. A tapped link
 * finds its action by the very SettingsEntry instance that buildEntries created. Dismissed banner
 * ids come from DashboardStorage and only decide whether the dismissed-banners link appears and
 * what it carries.
 */
package org.valrivik.plugin.dashboard.android;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.valrivik.platform.android.core.ConfigFragment;
import org.valrivik.platform.android.core.GlobalContext;
import org.valrivik.platform.android.core.ValriVikActivity;
import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.ui.Baker;
import org.valrivik.platform.android.ui.CellDefiner;
import org.valrivik.platform.android.ui.RecyclerAdapter;
import org.valrivik.platform.android.utils.CastUtils;
import org.valrivik.platform.android.utils.CollectionUtils;
import org.valrivik.plugin.authentication.android.StatusFragment;
import org.valrivik.plugin.dashboard.R;
import org.valrivik.plugin.dashboard.android.utils.SettingsEntry;
import org.valrivik.plugin.dashboard.thrift.DashboardBanner;

/**
 * The dashboard's settings, opened from the home screen with the server's banners under
 * BANNERS_KEY: the banners meant for the settings (showInSettings), then the links to the
 * dismissed banners, about, privacy consent, the account status and the developer configuration.
 */
public class DashboardSettingsFragment extends ValriVikFragment {
    /**
     * Arguments key under which the caller must put a parcelable ArrayList of DashboardBanner; a
     * missing list is read as empty.
     */
    public static final String BANNERS_KEY = "BANNERS_KEY";

    /**
     * View types handed to the adapter; SettingsEntry.getCellType must return one of these two
     * values for every entry, since no other type has a cell definer.
     */
    private static final int CELL_TYPE_LINK = 0;
    private static final int CELL_TYPE_BANNER = 1;

    /**
     * Keyed by identity, not equals, so each link entry keeps its own action even if two entries
     * compared equal. A lookup only works with the same instance that addLink stored, which is the
     * one the adapter receives through setItems.
     */
    private final Map<SettingsEntry, Runnable> actions = new IdentityHashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs only through safeCallOnParent, so the title is set on the hosting ValriVikActivity
        // rather than assumed to exist.
        safeCallOnParent(ValriVikActivity.class, activity -> activity.getSupportActionBar().setTitle(R.string.sdk_settings));

        RecyclerView recyclerView = new RecyclerView(getContext());
        RecyclerAdapter<SettingsEntry> adapter = new RecyclerAdapter<>();
        adapter.setCellDefinerForType(CELL_TYPE_LINK, new CellDefiner<>(Baker.of(R.layout.dashboard_settings_entry), (entry, v) -> {
            ((TextView) v.findViewById(R.id.dashboard_settings_entry_title)).setText(entry.getTitle());
            ((ImageView) v.findViewById(R.id.dashboard_settings_entry_thumbnail)).setImageResource(entry.getThumbnail());
            // Only link cells get this listener, and every link entry comes from addLink, which
            // stores its action first; banner entries never reach actions.get.
            v.setOnClickListener(view -> {
                trackEvent(entry.getTrackingText(), CollectionUtils.mapOf("value", entry.getTrackingValue()));
                actions.get(entry).run();
            });
        }));
        adapter.setCellDefinerForType(CELL_TYPE_BANNER, new CellDefiner<>(Baker.of(R.layout.dashboard_banner), (entry, v) -> {
            DashboardBanner banner = entry.getBanner();
            DashboardMainFragment.setupBannerView(getContext(), v, banner, getPicasso(), this::getPicassoUriFromFileOverRaw);
            // Banners here are shown but cannot be dismissed from the settings list.
            v.findViewById(R.id.dashboard_banner_dismiss).setVisibility(View.GONE);
            // A banner without a url gets no listener, so tapping it does nothing.
            v.setOnClickListener(banner.url == null ? null : view -> {
                trackEvent("TapBanner", CollectionUtils.mapOf("bannerId", banner.id, "bannerTitle", banner.title));
                safeCallOnParent(ValriVikActivity.class, activity -> activity.openUrl(banner.url));
            });
            // Cells are recycled, and passing a null listener does not reset clickability. Setting
            // it explicitly stops a cell that first held a linked banner from staying clickable
            // for a later banner without a url.
            v.setClickable(banner.url != null);
        }));
        adapter.setViewTypeMapper(SettingsEntry::getCellType);
        // The list is built once here and not refreshed while the view lives. A banner dismissed
        // elsewhere only shows up the next time the view is created.
        adapter.setItems(buildEntries());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        return recyclerView;
    }

    private List<SettingsEntry> buildEntries() {
        // A null arguments list becomes an empty one, so the loop below simply adds no banner
        // cells.
        List<DashboardBanner> banners = CollectionUtils.treatNullAsEmpty(
                CastUtils.getParcelableArrayList(getArguments(), BANNERS_KEY, DashboardBanner.class));
        DashboardStorage storage = GlobalContext.createOrGetStorage((ValriVikActivity) getActivity(), DashboardStorage.class);
        List<String> dismissedBannerIds = storage.getDismissedBannerIds();

        List<SettingsEntry> entries = new ArrayList<>();
        ArrayList<DashboardBanner> dismissedBanners = new ArrayList<>();
        for (DashboardBanner banner : banners) {
            // Boolean.TRUE.equals treats a null showInSettings as false.
            if (Boolean.TRUE.equals(banner.showInSettings)) {
                entries.add(new SettingsEntry(CELL_TYPE_BANNER, banner));
            }
            // The two checks are independent, so one banner can be a cell here and also sit in the
            // dismissed list. Ids stored as dismissed but missing from the current banners are
            // ignored. For example, banners A (showInSettings true, dismissed) and B
            // (showInSettings null) give six entries: A's cell, DismissedBanners, About, Privacy,
            // Account and DeveloperConfiguration.
            if (dismissedBannerIds.contains(banner.id)) {
                dismissedBanners.add(banner);
            }
        }
        // The dismissed-banners link is added only when at least one passed banner is dismissed.
        // Its Bundle is captured by the lambda, so a tap opens the list as it was built.
        if (!dismissedBanners.isEmpty()) {
            Bundle args = new Bundle();
            args.putParcelableArrayList("DISMISSED_BANNERS_KEY", dismissedBanners);
            addLink(entries, R.string.dashboard_dismissed_banners, R.drawable.sdk_alert, "DismissedBanners",
                    activity -> activity.startGenericActivity(DismissedBannersFragment.class, args, false, false));
        }
        addLink(entries, R.string.dashboard_about, R.drawable.sdk_info, "About",
                activity -> activity.startGenericActivity(DashboardAboutFragment.class, null, false, false));
        // Privacy opens its own activity, whereas the other links open a fragment through
        // startGenericActivity.
        addLink(entries, R.string.dashboard_privacy, R.drawable.sdk_info, "Privacy",
                activity -> activity.startActivity(DashboardPrivacyConsentActivity.class, null));
        addLink(entries, R.string.dashboard_account, R.drawable.sdk_info, "Account",
                activity -> activity.startGenericActivity(StatusFragment.class, null, false, false));
        addLink(entries, R.string.dashboard_developer_configuration, R.drawable.sdk_edit, "DeveloperConfiguration",
                activity -> activity.startGenericActivity(ConfigFragment.class, null, false, false));
        return entries;
    }

    private void addLink(List<SettingsEntry> entries, int title, int thumbnail, String trackingValue, Consumer<ValriVikActivity> open) {
        // The title is resolved to a string now, link entries carry no banner, and all links share
        // one tracking event name and differ only by trackingValue.
        SettingsEntry entry = new SettingsEntry(CELL_TYPE_LINK, getString(title), null, thumbnail, "OpenSettingsEntry", trackingValue);
        entries.add(entry);
        // The action is stored wrapped in safeCallOnParent, so the open callback only ever
        // receives the parent ValriVikActivity.
        actions.put(entry, () -> safeCallOnParent(ValriVikActivity.class, open));
    }

    @Override
    protected String provideScreenName() {
        return "/dashboard/settings";
    }
}
