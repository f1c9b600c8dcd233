/*
 * Builds the home list as DashboardPluginWrapper items in the adapter that the overridden hooks
 * receive. This class defines the banner cells and the plugin entry cells. The widget cell types
 * and the hooks overridden here belong to DashboardAbstractWidgetFragment. The list is rebuilt in
 * full by showConfig from the last config and DashboardStorage whenever a config arrives, a banner
 * is dismissed, a plugin changes mode, or edit mode is toggled. The mode and order of each plugin
 * live in storage: changePluginMode writes the mode and saveOrder writes the order. The inherited
 * editMode flag decides drag, badges, edit buttons and what a tap does.
 */
package org.valrivik.plugin.dashboard.android;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;

import com.google.android.material.appbar.MaterialToolbar;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.valrivik.platform.android.core.ValriVikActivity;
import org.valrivik.platform.android.ui.Baker;
import org.valrivik.platform.android.ui.CellDefiner;
import org.valrivik.platform.android.ui.RecyclerAdapter;
import org.valrivik.platform.android.ui.ReorderingTouchHelper;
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
 * Home screen: the server's banners (getConfig), then its plugins in the user's order, each shown
 * as an entry, as one of its widgets, or not at all (DashboardStorage). A tap opens the plugin's
 * uri. In edit mode (toolbar), every plugin is listed, a tap on one moves it to its next mode and
 * a long press drags it to another place. Settings (toolbar) opens DashboardSettingsFragment.
 */
public class DashboardMainFragment extends DashboardAbstractWidgetFragment {

    /**
     * Adapter cell types for banners and entries. The widget cell types are inherited, and all of
     * them must differ because cells are chosen by type.
     */
    private static final int CELL_TYPE_PLUGIN_ENTRY = 0;
    private static final int CELL_TYPE_BANNER = 1;

    /**
     * Maps a widget template's type string to its cell type. A template of any other type is never
     * drawn and is never offered as a mode. Map.of gives an immutable map.
     */
    private static final Map<String, Integer> WIDGET_CELL_TYPES = Map.of(
            "PICTURE", CELL_TYPE_PICTURE_WIDGET,
            "LIST", CELL_TYPE_LIST_WIDGET,
            "BALANCE", CELL_TYPE_BALANCE_WIDGET,
            "BUTTONS", CELL_TYPE_BUTTONS_WIDGET);

    /**
     * The last configuration received, drawn again when the user edits the home.
     */
    private DashboardConfigResponse config = null;
    /**
     * Set in handleCreateView. showConfig and saveOrder use it, so the view must be created before
     * they run.
     */
    private RecyclerAdapter<DashboardPluginWrapper> adapter = null;
    /**
     * Kept so that long-press drag can be switched on and off with edit mode.
     */
    private ReorderingTouchHelper reorderingTouchHelper = null;

    @Override
    protected String provideScreenName() {
        return "/dashboard";
    }

    @Override
    void handleCreateView(View parent, FrameLayout contentFrame, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, RecyclerAdapter<DashboardPluginWrapper> adapter) {
        this.adapter = adapter;
        final MaterialToolbar toolbar = parent.findViewById(R.id.sdk_toolbar);
        toolbar.setTitle(R.string.app_name);
        safeCallOnParent(ValriVikActivity.class, a -> a.setSupportActionBar(toolbar));
        setHasOptionsMenu(true);

        adapter.setCellDefinerForType(CELL_TYPE_PLUGIN_ENTRY, new CellDefiner<>(
                Baker.of(R.layout.dashboard_plugin_entry),
                (item, view) -> {
                    final DashboardPluginData plugin = item.getPlugin();
                    // The transparent placeholder is shown at once, so a recycled view never keeps
                    // an old icon while the new one loads or after it fails.
                    loadPluginIcon(plugin.pluginId)
                            .placeholder(R.drawable.sdk_transparent)
                            .error(R.drawable.sdk_transparent)
                            .into((ImageView) view.findViewById(R.id.dashboard_plugin_entry_icon));
                    ((TextView) view.findViewById(R.id.dashboard_plugin_entry_title)).setText(plugin.localizedName);
                    // In edit mode the badge tells the hidden plugins apart.
                    final boolean hidden = "HIDDEN".equals(item.getText());
                    TextView badge = view.findViewById(R.id.dashboard_plugin_entry_badge);
                    badge.setText(hidden ? getString(R.string.dashboard_hidden) : plugin.badge);
                    // Example: outside edit mode, badge "3" is shown and an empty badge is treated
                    // as none and hidden. In edit mode the badge is shown only on hidden plugins,
                    // with the hidden text.
                    badge.setVisibility(!hidden && (editMode || StringUtils.treatEmptyAsNull(plugin.badge) == null) ? View.GONE : View.VISIBLE);
                    view.findViewById(R.id.dashboard_entry_edit_button_card).setVisibility(editMode ? View.VISIBLE : View.GONE);
                    // The same tap opens the plugin, or in edit mode moves it to its next mode
                    // (onPluginClick).
                    view.setOnClickListener(v -> onPluginClick(plugin));
                }));

        adapter.setCellDefinerForType(CELL_TYPE_BANNER, new CellDefiner<>(
                Baker.of(R.layout.dashboard_banner),
                (item, view) -> {
                    final DashboardBanner banner = item.getBanner();
                    setupBannerView(getContext(), view, banner, picasso, this::getPicassoUriFromFileOverRaw);
                    View dismiss = view.findViewById(R.id.dashboard_banner_dismiss);
                    // Dismissal is stored by banner id, so a banner without an id gets no dismiss
                    // button.
                    dismiss.setVisibility(banner.id != null ? View.VISIBLE : View.GONE);
                    dismiss.setOnClickListener(v -> {
                        trackEvent("DismissBanner", CollectionUtils.mapOf("bannerId", banner.id));
                        // Stored first, so the rebuild in showConfig leaves this banner out.
                        storage.dismissBanner(banner.id);
                        showConfig();
                    });
                    // A banner without a url gets no listener and is made not clickable, so a tap
                    // on it does nothing.
                    view.setOnClickListener(banner.url == null ? null : v -> {
                        trackEvent("TapBanner", CollectionUtils.mapOf("bannerId", banner.id, "bannerTitle", banner.title));
                        safeCallOnParent(ValriVikActivity.class, a -> a.openUrl(banner.url));
                    });
                    view.setClickable(banner.url != null);
                }));

        // Plugins (entries and widgets) are dragged to another place in edit mode only.
        reorderingTouchHelper = new ReorderingTouchHelper(adapter, this::saveOrder, CELL_TYPE_PLUGIN_ENTRY,
                CELL_TYPE_PICTURE_WIDGET, CELL_TYPE_LIST_WIDGET, CELL_TYPE_BALANCE_WIDGET, CELL_TYPE_BUTTONS_WIDGET);
        // Matches the edit mode at creation time; setEditMode switches it afterwards.
        reorderingTouchHelper.setLongPressDragEnabled(editMode);
        new ItemTouchHelper(reorderingTouchHelper).attachToRecyclerView(recyclerView);
    }

    @Override
    void handleGetConfigOnEmit(DashboardConfigResponse resp, RecyclerAdapter<DashboardPluginWrapper> adapter) {
        // Kept so later rebuilds (dismiss, mode change, edit toggle) can draw again without a new
        // request.
        config = resp;
        showConfig();
    }

    /**
     * Banners not dismissed, then the plugins in the user's preferred order (merged with the
     * server's list), each in its mode; hidden ones only in edit mode.
     */
    private void showConfig() {
        // Before the first config there is nothing to draw, and the list is left as it is.
        if (config == null) {
            return;
        }
        // Banners are added first, so every banner comes before every plugin.
        List<DashboardPluginWrapper> items = new LinkedList<>();
        List<String> dismissedBannerIds = storage.getDismissedBannerIds();
        for (DashboardBanner banner : CollectionUtils.treatNullAsEmpty(config.banners)) {
            if (!dismissedBannerIds.contains(banner.id)) {
                items.add(new DashboardPluginWrapper(CELL_TYPE_BANNER, null, banner, null));
            }
        }
        // LinkedHashMap keeps the server's order. If a pluginId repeats, the data of the last
        // entry is kept at the position of the first.
        Map<String, DashboardPluginData> plugins = new LinkedHashMap<>();
        for (DashboardPluginData plugin : config.plugins) {
            plugins.put(plugin.pluginId, plugin);
        }
        for (String pluginId : storage.getUserPreferredPluginsOrder(new ArrayList<>(plugins.keySet()))) {
            DashboardPluginData plugin = plugins.get(pluginId);
            // changePluginMode stores "ENTRY", "HIDDEN" or a widget template id here.
            String mode = storage.getWidgetIdForPlugin(plugin);
            // If the mode names a widget the plugin no longer has, or one whose type has no cell,
            // nothing is found and the plugin falls back to an entry.
            DashboardWidgetTemplate widget = CollectionUtils.treatNullAsEmpty(plugin.widgets).stream()
                    .filter(w -> w.id.equals(mode) && WIDGET_CELL_TYPES.containsKey(w.type))
                    .findFirst().orElse(null);
            if (widget != null) {
                // The widget cell draws the plugin's first widget, so the chosen one goes alone.
                items.add(new DashboardPluginWrapper(WIDGET_CELL_TYPES.get(widget.type),
                        new DashboardPluginData.Builder(plugin).widgets(List.of(widget)).build()));
            } else if (!"HIDDEN".equals(mode) || editMode) {
                items.add(new DashboardPluginWrapper(CELL_TYPE_PLUGIN_ENTRY, plugin, null, mode));
            }
        }
        // The list is replaced in full and every cell rebinds, so changes to edit mode reach cells
        // whose data did not change.
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    private void onPluginClick(DashboardPluginData plugin) {
        if (editMode) {
            changePluginMode(plugin.pluginId);
        } else {
            openPlugin(plugin);
        }
    }

    private void openPlugin(DashboardPluginData plugin) {
        // The click is recorded in storage before the plugin's uri is opened.
        storage.pluginClicked(plugin.pluginId);
        trackEvent("OpenPlugin", CollectionUtils.mapOf("pluginId", plugin.pluginId));
        safeCallOnParent(ValriVikActivity.class, a -> a.openUrl(plugin.uri));
    }

    /**
     * Moves a plugin to its next mode: entry, each of its widgets, hidden, as its server flags
     * allow.
     */
    private void changePluginMode(String pluginId) {
        // Looks the plugin up in the config, which lists all of its widgets, not in the
        // single-widget copy that a widget list item carries.
        DashboardPluginData plugin = config.plugins.stream().filter(p -> p.pluginId.equals(pluginId)).findFirst().get();
        List<String> modes = new ArrayList<>();
        if (!Boolean.TRUE.equals(plugin.disableShowAsMenuItem)) {
            modes.add("ENTRY");
        }
        for (DashboardWidgetTemplate widget : CollectionUtils.treatNullAsEmpty(plugin.widgets)) {
            if (WIDGET_CELL_TYPES.containsKey(widget.type)) {
                modes.add(widget.id);
            }
        }
        if (!Boolean.TRUE.equals(plugin.disableHideEntry)) {
            modes.add("HIDDEN");
        }
        // When both flags are set and no widget has a usable type, there is no mode to move to and
        // the tap does nothing.
        if (modes.isEmpty()) {
            return;
        }
        // Example: with modes [ENTRY, w1, HIDDEN], current w1 gives HIDDEN, and HIDDEN wraps
        // around to ENTRY. A current mode that is not in the list has index -1 and gives the first
        // mode.
        String mode = modes.get((modes.indexOf(storage.getWidgetIdForPlugin(plugin)) + 1) % modes.size());
        trackEvent("ChangePluginMode", CollectionUtils.mapOf("pluginId", pluginId, "mode", mode));
        storage.setWidgetIdForPlugin(plugin, mode);
        showConfig();
    }

    private void saveOrder() {
        // Banners carry no plugin, so only plugin ids are saved, in their on-screen order.
        storage.setUserPreferredPluginsOrder(adapter.getItems().stream()
                .filter(item -> item.getPlugin() != null)
                .map(item -> item.getPlugin().pluginId)
                .collect(Collectors.toList()));
    }

    private void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Drag, the menu title and every cell depend on editMode, so all three are refreshed.
        reorderingTouchHelper.setLongPressDragEnabled(editMode);
        safeCallOnParent(ValriVikActivity.class, ValriVikActivity::invalidateOptionsMenu);
        showConfig();
    }

    private void openSettings() {
        Bundle args = new Bundle();
        // putParcelableArrayList needs an ArrayList, so the banners are copied into one. The list
        // is empty before the first config arrives.
        args.putParcelableArrayList(DashboardSettingsFragment.BANNERS_KEY,
                new ArrayList<>(config == null ? List.of() : CollectionUtils.treatNullAsEmpty(config.banners)));
        safeCallOnParent(ValriVikActivity.class, a -> a.startGenericActivity(DashboardSettingsFragment.class, args, false, false));
    }

    @Override
    protected List<Consumer<MenuItem>> getOptionsMenuItems() {
        // The base items come first, and the edit toggle and settings are appended after them.
        List<Consumer<MenuItem>> items = super.getOptionsMenuItems();
        items.add(item -> {
            // The title names the action a tap will take: Done while editing, Edit otherwise.
            item.setTitle(editMode ? R.string.dashboard_done : R.string.dashboard_edit);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            item.setOnMenuItemClickListener(mi -> {
                // The event is tracked before the toggle, so its name reflects the state being
                // left.
                trackEvent(editMode ? "EndEdit" : "StartEdit", null);
                setEditMode(!editMode);
                return true;
            });
        });
        items.add(item -> {
            item.setTitle(R.string.sdk_settings);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            item.setOnMenuItemClickListener(mi -> {
                trackEvent("OpenSettings", null);
                openSettings();
                return true;
            });
        });
        return items;
    }

    @Override
    void addOnWidgetItemClickListener(View listCell, DashboardWidgetTemplate widget, DashboardWidgetItem item1, DashboardPluginData plugin) {
        // Items without a url, and every item in edit mode, fall through to the card's own click.
        if (item1.onTapUrl == null || editMode) {
            return;
        }
        listCell.setOnClickListener(v -> {
            trackEvent("TapWidgetItem", getTrackParams(widget, item1, null, plugin));
            safeCallOnParent(ValriVikActivity.class, a -> a.openUrl(item1.onTapUrl));
        });
    }

    @Override
    void addOnWidgetQuickActionClickListener(View quickActionView, DashboardWidgetTemplate widget, DashboardButton quickAction, DashboardPluginData plugin) {
        // As with list items, edit mode adds no listener for quick actions.
        if (editMode) {
            return;
        }
        quickActionView.setOnClickListener(v -> {
            trackEvent("TapWidgetQuickAction", getTrackParams(widget, null, quickAction, plugin));
            safeCallOnParent(ValriVikActivity.class, a -> a.openUrl(quickAction.url));
        });
    }

    @Override
    void setupWidgetClickListenerAndEditButtonAndBadge(View widgetView, View widgetLayout, DashboardPluginWrapper item, DashboardWidgetTemplate widget, String settingsUrl) {
        final DashboardPluginData plugin = item.getPlugin();
        // A tap on the widget's card behaves like a tap on an entry: it opens the plugin, or in
        // edit mode changes its mode.
        widgetLayout.setOnClickListener(v -> onPluginClick(plugin));
        widgetLayout.findViewById(R.id.dashboard_entry_edit_button_card).setVisibility(editMode ? View.VISIBLE : View.GONE);
        View badgeCard = widgetLayout.findViewById(R.id.dashboard_badge_card);
        ((TextView) badgeCard.findViewById(R.id.dashboard_badge_text)).setText(plugin.badge);
        // The badge shows only outside edit mode and only when it is not empty. A widget cell is
        // never hidden, so it needs no hidden badge.
        badgeCard.setVisibility(editMode || StringUtils.treatEmptyAsNull(plugin.badge) == null ? View.GONE : View.VISIBLE);
    }

    /**
     * Fills a dashboard_banner view: title and text (hidden when empty) and the thumbnail, loaded
     * from its fileOverRaw uri.
     */
    public static void setupBannerView(Context context, View bannerView, DashboardBanner banner, Picasso picasso, Function<String, Uri> fileOverRaw) {
        TextView title = bannerView.findViewById(R.id.dashboard_banner_title);
        title.setText(banner.title);
        // An empty or null title collapses its view; the text is set as it is.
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
            // Cancels any pending load into this recycled view before hiding it, so a late image
            // cannot show up in a banner that has no thumbnail.
            picasso.cancelRequest(thumbnail);
            thumbnail.setVisibility(View.GONE);
        }
    }

    /**
     * Analytics user-property value for a set of widget template ids: the ids sorted and joined
     * with commas, so the same set always gives the same value.
     */
    public static String getDashboardUserAttributeFromSet(Set<String> widgetTemplateIds) {
        // Example: {"b", "a"} and {"a", "b"} both give "a,b".
        return String.join(",", new TreeSet<>(widgetTemplateIds));
    }
}
