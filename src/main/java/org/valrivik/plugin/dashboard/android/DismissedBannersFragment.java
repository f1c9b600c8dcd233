/*
 * Shows the banners passed in the fragment arguments under "DISMISSED_BANNERS_KEY" as a vertical
 * RecyclerView built in code, one row per banner. Each row is bound by
 * DashboardMainFragment.setupBannerView, then has its dismiss control hidden and is made tappable
 * or not depending on whether the banner has a url. A tap records a "TapBanner" event with the
 * banner's purpose, id, text and title, then asks the parent activity to open the url.
 */
package org.valrivik.plugin.dashboard.android;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Map;

import org.valrivik.platform.android.core.ValriVikActivity;
import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.ui.Baker;
import org.valrivik.platform.android.ui.CellDefiner;
import org.valrivik.platform.android.ui.RecyclerAdapter;
import org.valrivik.platform.android.utils.CastUtils;
import org.valrivik.platform.android.utils.CollectionUtils;
import org.valrivik.platform.android.utils.DisplayUtils;
import org.valrivik.platform.android.utils.ThemeUtils;
import org.valrivik.platform.android.utils.ViewUtils;
import org.valrivik.plugin.dashboard.R;
import org.valrivik.plugin.dashboard.thrift.DashboardBanner;

public class DismissedBannersFragment extends ValriVikFragment {

    /**
     * Shows the dismissed banners passed in the args.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        // Set custom title
        safeCallOnParent(ValriVikActivity.class, activity -> activity.getSupportActionBar().setTitle(R.string.dashboard_dismissed_banners));

        // Get the args
        ArrayList<DashboardBanner> dismissedBanners = CastUtils.getParcelableArrayList(getArguments(), "DISMISSED_BANNERS_KEY", DashboardBanner.class);

        // Initialize the RecyclerView
        RecyclerView recyclerView = new RecyclerView(getContext());
        // Fetched once and captured by the binder, so every row loads its images through the same
        // instance.
        Picasso picasso = getPicasso();
        // The binder runs on every bind, including for views the RecyclerView recycles, so both
        // branches below must set every per-banner property.
        RecyclerAdapter<DashboardBanner> adapter = new RecyclerAdapter<>(new CellDefiner<>(Baker.of(R.layout.dashboard_banner), (banner, v) -> {
            // Use factorized method
            DashboardMainFragment.setupBannerView(getContext(), v, banner, picasso, s -> DismissedBannersFragment.this.getPicassoUriFromFileOverRaw(s));
            // Dismissing is not offered on this screen, whatever the shared binder left visible.
            v.findViewById(R.id.dashboard_banner_dismiss).setVisibility(View.GONE);
            if (banner.url != null) {
                v.setElevation(DisplayUtils.dp2px(getContext().getResources().getDisplayMetrics().density, 1));
                ViewUtils.setForegroundCompat(v, ThemeUtils.getSelectableItemBackground(getContext()));
                // A new listener is made on each bind and captures the current banner, so a tap
                // always opens the url of the banner shown in this row.
                v.setOnClickListener(view -> {
                    // purpose.value becomes a string by appending ""; a null purpose puts a null
                    // value into the map.
                    Map<String, String> trackingMap = CollectionUtils.mapOf(
                            "bannerPurpose", banner.purpose != null ? banner.purpose.value + "" : null,
                            "bannerId", banner.id,
                            "bannerText", banner.text,
                            "bannerTitle", banner.title
                    );
                    trackEvent("TapBanner", trackingMap);
                    // The tracking event is sent before the parent activity is asked to open the
                    // url.
                    safeCallOnParent(ValriVikActivity.class, activity -> activity.openUrl(banner.url));
                });
            } else {
                // Undo the raised look, foreground and listener a recycled view may still carry
                // from an earlier banner with a url; without this, a banner with no url could open
                // another banner's link.
                v.setElevation(0);
                ViewUtils.setForegroundCompat(v, null);
                v.setOnClickListener(null);
            }
        }));
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The list is drawn only after notifyDataSetChanged tells the RecyclerView the items
        // changed.
        adapter.setItems(dismissedBanners);
        adapter.notifyDataSetChanged();

        return recyclerView;
    }

    @Override
    protected String provideScreenName() {
        return "/dashboard/settings/dismissedBanners";
    }

}
