package org.valrivik.plugin.dashboard.android;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.appbar.MaterialToolbar;
import com.squareup.picasso.Picasso;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;

import org.valrivik.platform.android.core.ValriVikActivity;
import org.valrivik.platform.android.ui.Baker;
import org.valrivik.platform.android.ui.CellDefiner;
import org.valrivik.platform.android.ui.RecyclerAdapter;
import org.valrivik.platform.android.utils.CollectionUtils;
import org.valrivik.platform.android.utils.StringUtils;
import org.valrivik.plugin.dashboard.R;
import org.valrivik.plugin.dashboard.android.utils.DashboardPluginWrapper;
import org.valrivik.plugin.dashboard.thrift.DashboardBanner;
import org.valrivik.plugin.dashboard.thrift.DashboardButton;
import org.valrivik.plugin.dashboard.thrift.DashboardConfigResponse;
import org.valrivik.plugin.dashboard.thrift.DashboardPluginData;
import org.valrivik.plugin.dashboard.thrift.DashboardWidgetItem;
import org.valrivik.plugin.dashboard.thrift.DashboardWidgetTemplate;

/**
 * Home screen: lists the plugins returned by the server's getConfig, each with its icon and name.
 * A tap opens the plugin's uri.
 */
public class DashboardMainFragment extends DashboardAbstractWidgetFragment {

    private static final int CELL_TYPE_PLUGIN_ENTRY = 0;

    @Override
    protected String provideScreenName() {
        return "/dashboard";
    }

    @Override
    void handleCreateView(View parent, FrameLayout contentFrame, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, RecyclerAdapter<DashboardPluginWrapper> adapter) {
        final MaterialToolbar toolbar = parent.findViewById(R.id.sdk_toolbar);
        toolbar.setTitle(R.string.app_name);
        safeCallOnParent(ValriVikActivity.class, a -> a.setSupportActionBar(toolbar));

        adapter.setCellDefinerForType(CELL_TYPE_PLUGIN_ENTRY, new CellDefiner<>(
                Baker.of(R.layout.dashboard_plugin_entry),
                (item, view) -> {
                    final DashboardPluginData plugin = item.getPlugin();
                    loadPluginIcon(plugin.pluginId)
                            .placeholder(R.drawable.sdk_transparent)
                            .error(R.drawable.sdk_transparent)
                            .into((ImageView) view.findViewById(R.id.dashboard_plugin_entry_icon));
                    ((TextView) view.findViewById(R.id.dashboard_plugin_entry_title)).setText(plugin.localizedName);
                    TextView badge = view.findViewById(R.id.dashboard_plugin_entry_badge);
                    badge.setText(plugin.badge);
                    badge.setVisibility(StringUtils.treatEmptyAsNull(plugin.badge) == null ? View.GONE : View.VISIBLE);
                    view.setOnClickListener(v -> openPlugin(plugin));
                }));
    }

    @Override
    void handleGetConfigOnEmit(DashboardConfigResponse resp, RecyclerAdapter<DashboardPluginWrapper> adapter) {
        // One entry per plugin, in the order the server gives.
        List<DashboardPluginWrapper> items = new LinkedList<>();
        for (DashboardPluginData plugin : resp.plugins) {
            items.add(new DashboardPluginWrapper(CELL_TYPE_PLUGIN_ENTRY, plugin));
        }
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    private void openPlugin(DashboardPluginData plugin) {
        storage.pluginClicked(plugin.pluginId);
        trackEvent("OpenPlugin", CollectionUtils.mapOf("pluginId", plugin.pluginId));
        safeCallOnParent(ValriVikActivity.class, a -> a.openUrl(plugin.uri));
    }

    @Override
    void addOnWidgetItemClickListener(View listCell, DashboardWidgetTemplate widget, DashboardWidgetItem item1, DashboardPluginData plugin) {
        // Items without a url fall through to the card's own click.
        if (item1.onTapUrl == null) {
            return;
        }
        listCell.setOnClickListener(v -> {
            trackEvent("TapWidgetItem", getTrackParams(widget, item1, null, plugin));
            safeCallOnParent(ValriVikActivity.class, a -> a.openUrl(item1.onTapUrl));
        });
    }

    @Override
    void addOnWidgetQuickActionClickListener(View quickActionView, DashboardWidgetTemplate widget, DashboardButton quickAction, DashboardPluginData plugin) {
        quickActionView.setOnClickListener(v -> {
            trackEvent("TapWidgetQuickAction", getTrackParams(widget, null, quickAction, plugin));
            safeCallOnParent(ValriVikActivity.class, a -> a.openUrl(quickAction.url));
        });
    }

    @Override
    void setupWidgetClickListenerAndEditButtonAndBadge(View widgetView, View widgetLayout, DashboardPluginWrapper item, DashboardWidgetTemplate widget, String settingsUrl) {
        final DashboardPluginData plugin = item.getPlugin();
        widgetLayout.setOnClickListener(v -> openPlugin(plugin));
        // Editing the home is not offered here.
        widgetLayout.findViewById(R.id.dashboard_entry_edit_button_card).setVisibility(View.GONE);
        View badgeCard = widgetLayout.findViewById(R.id.dashboard_badge_card);
        ((TextView) badgeCard.findViewById(R.id.dashboard_badge_text)).setText(plugin.badge);
        badgeCard.setVisibility(StringUtils.treatEmptyAsNull(plugin.badge) == null ? View.GONE : View.VISIBLE);
    }

    /**
     * Fills a dashboard_banner view: title and text (hidden when empty) and the thumbnail, loaded
     * from its fileOverRaw uri.
     */
    public static void setupBannerView(Context context, View bannerView, DashboardBanner banner, Picasso picasso, Function<String, Uri> fileOverRaw) {
        TextView title = bannerView.findViewById(R.id.dashboard_banner_title);
        title.setText(banner.title);
        title.setVisibility(StringUtils.treatEmptyAsNull(banner.title) == null ? View.GONE : View.VISIBLE);
        ((TextView) bannerView.findViewById(R.id.dashboard_banner_text)).setText(banner.text);
        ImageView thumbnail = bannerView.findViewById(R.id.dashboard_banner_thumbnail);
        if (banner.thumbnailUri != null) {
            thumbnail.setVisibility(View.VISIBLE);
            picasso.load(fileOverRaw.apply(banner.thumbnailUri))
                    .placeholder(R.drawable.sdk_transparent)
                    .error(R.drawable.sdk_transparent)
                    .into(thumbnail);
        } else {
            picasso.cancelRequest(thumbnail);
            thumbnail.setVisibility(View.GONE);
        }
    }

    /**
     * Analytics user-property value for a set of widget template ids: the ids sorted and joined
     * with commas, so the same set always gives the same value.
     */
    public static String getDashboardUserAttributeFromSet(Set<String> widgetTemplateIds) {
        return String.join(",", new TreeSet<>(widgetTemplateIds));
    }
}
