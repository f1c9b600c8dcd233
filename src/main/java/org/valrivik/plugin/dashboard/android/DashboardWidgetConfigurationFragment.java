/*
 * Runs the picker shown while a home-screen app widget is being configured, for the app widget id
 * taken from the launching intent. When the dashboard config arrives, each plugin's widget
 * templates are split into one entry apiece. Each entry is a copy of the plugin holding that
 * single template. Templates of an unknown type are dropped, and an instruction header or a "no
 * widgets" cell is added. Tapping an entry records the plugin, template id and page 0 in
 * DashboardStorage, keyed by the app widget id as a string. It then returns RESULT_OK, asks the
 * dashboard plugin to refresh the widget and finishes. Edit buttons, badges and inner clicks are
 * switched off.
 */
package org.valrivik.plugin.dashboard.android;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.appbar.MaterialToolbar;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.valrivik.platform.android.core.ValriVikActivity;
import org.valrivik.platform.android.tracker.FirebaseAnalyticsTracker;
import org.valrivik.platform.android.ui.Baker;
import org.valrivik.platform.android.ui.CellDefiner;
import org.valrivik.platform.android.ui.RecyclerAdapter;
import org.valrivik.platform.android.utils.ClientUriUtils;
import org.valrivik.platform.android.utils.CollectionUtils;
import org.valrivik.platform.android.utils.ThemeUtils;
import org.valrivik.plugin.dashboard.R;
import org.valrivik.plugin.dashboard.android.utils.DashboardPluginWrapper;
import org.valrivik.plugin.dashboard.thrift.DashboardButton;
import org.valrivik.plugin.dashboard.thrift.DashboardConfigResponse;
import org.valrivik.plugin.dashboard.thrift.DashboardPluginData;
import org.valrivik.plugin.dashboard.thrift.DashboardWidgetItem;
import org.valrivik.plugin.dashboard.thrift.DashboardWidgetTemplate;

import timber.log.Timber;

public class DashboardWidgetConfigurationFragment extends DashboardAbstractWidgetFragment {

    private static final int CELL_TYPE_WIDGET_INSTRUCTION = 0;

    private int appWidgetId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getActivity().getIntent().getExtras();
        // Falls back to INVALID_APPWIDGET_ID when the intent has no extras or lacks the id.
        appWidgetId = extras == null ? AppWidgetManager.INVALID_APPWIDGET_ID : extras.getInt(
                AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    @Override
    protected String provideScreenName() {
        return "/dashboard/widgetconfig";
    }

    /**
     * Maps the four known template types to fixed cell types. Anything else is logged and returns
     * -1, which handleGetConfigOnEmit filters out.
     */
    private int getCellType(DashboardWidgetTemplate template) {
        switch (template.type) {
            case "PICTURE":
                return 7;
            case "LIST":
                return 8;
            case "BALANCE":
                return 9;
            case "BUTTONS":
                return 10;
            default:
                Timber.e(new RuntimeException("Unknown widget type"));
                return -1;
        }
    }

    private void handleWidgetClick(DashboardPluginData plugin) {
        // Entries built in handleGetConfigOnEmit hold exactly one template, so index 0 is the one
        // the user picked.
        DashboardWidgetTemplate widget = plugin.widgets.get(0);
        // The stored map is copied first because the getter can return Collections.emptyMap(),
        // which cannot be changed.
        final Map<String, DashboardPluginData> pluginDataMap = new HashMap<>(storage.getWidgetPluginDataMap());
        pluginDataMap.put(String.valueOf(appWidgetId), plugin);
        storage.setWidgetPluginDataMap(pluginDataMap);

        final Map<String, String> widgetIdForOsWidget = new HashMap<>(storage.getWidgetIdForOsWidget());
        widgetIdForOsWidget.put(String.valueOf(appWidgetId), widget.id);
        storage.setWidgetIdForOsWidget(widgetIdForOsWidget);

        Map<String, String> pageIndexForOsWidget = new HashMap<>(storage.getPageIndexForOsWidget());
        // Every newly configured widget starts on page "0", saved as a string like the other
        // per-widget values.
        pageIndexForOsWidget.put(String.valueOf(appWidgetId), "0");
        storage.setPageIndexForOsWidget(pageIndexForOsWidget);

        // The launcher reads the app widget id from this result intent when it gets RESULT_OK.
        final Intent configIntent = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        trackEvent("ConfigureOSWidget", CollectionUtils.mapOf(
                "pluginId", plugin.pluginId,
                "widgetId", widget.id));
        // Reports the set of distinct template ids across all configured OS widgets, so two
        // widgets using the same template count once.
        FirebaseAnalyticsTracker.getInstance().userProperty("OS_WIDGETS",
                DashboardMainFragment.getDashboardUserAttributeFromSet(new HashSet<>(widgetIdForOsWidget.values())));

        safeCallOnParent(ValriVikActivity.class, a -> {
            // The result is set before finish(), since a result set after finishing would not
            // reach the launcher.
            a.setResult(Activity.RESULT_OK, configIntent);
            // The refresh request carries the template id, not the app widget id.
            a.openUrl(ClientUriUtils.createPluginUri(getContext(), "dashboard", null, "refreshWidget", Collections.singletonMap("widgetId", widget.id)));
            a.finish();
        });
    }

    @Override
    void handleCreateView(@NonNull View v, @NonNull FrameLayout container, @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, Bundle savedInstanceState, RecyclerAdapter<DashboardPluginWrapper> adapter) {

        final MaterialToolbar toolbar = v.findViewById(R.id.sdk_toolbar);
        toolbar.setTitle(R.string.dashboard_choose_widget);

        safeCallOnParent(ValriVikActivity.class, a -> {
            a.setSupportActionBar(toolbar);
            a.setupBackButton(toolbar);
            toolbar.setNavigationContentDescription(R.string.sdk_close);
            toolbar.setNavigationIcon(ThemeUtils.tintDrawableWithAccent(getContext(), R.drawable.sdk_close));
        });

        // Registers the header layout for cell type 0, which handleGetConfigOnEmit puts in front
        // of the list.
        adapter.setCellDefinerForType(CELL_TYPE_WIDGET_INSTRUCTION, new CellDefiner<>(Baker.of(R.layout.dashboard_widget_picker_instructions)));
    }

    @Override
    void handleGetConfigOnEmit(DashboardConfigResponse value, RecyclerAdapter<DashboardPluginWrapper> adapter) {
        final List<DashboardPluginWrapper> items = new LinkedList<>();

        // Plugins without widgets are skipped. For example, a plugin with templates A and B yields
        // two entries, one holding only A and one only B.
        value.plugins.stream()
                .filter(i -> i.widgets != null)
                .flatMap(p -> p.widgets.stream().map(w -> new DashboardPluginData.Builder(p)
                        .widgets(Collections.singletonList(w))
                        .build()))
                .forEach(p -> {
                    final int cellType = getCellType(p.widgets.get(0));
                    if (cellType != -1) {
                        items.add(new DashboardPluginWrapper(cellType, p));
                    }
                });

        // An empty list gets a single cell with the "no widgets" text instead of the instruction
        // header.
        if (items.isEmpty()) {
            items.add(new DashboardPluginWrapper(4, null, null, getString(R.string.dashboard_no_widgets)));
        } else {
            items.add(0, new DashboardPluginWrapper(CELL_TYPE_WIDGET_INSTRUCTION, null));
        }
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    void setupWidgetClickListenerAndEditButtonAndBadge(View v, View root, DashboardPluginWrapper item, DashboardWidgetTemplate widget, String pluginId) {

        // The click uses the entry's single-template plugin, so handleWidgetClick stores exactly
        // the chosen template.
        root.setOnClickListener(i -> handleWidgetClick(item.getPlugin()));

        // Hide the edit and badge
        root.findViewById(R.id.dashboard_entry_edit_button_card).setVisibility(View.GONE);
        root.findViewById(R.id.dashboard_badge_card).setVisibility(View.GONE);
    }

    /**
     * Inner widget items get no listener, so in the picker only a tap on the whole entry does
     * something.
     */
    @Override
    void addOnWidgetItemClickListener(View root, DashboardWidgetTemplate w, DashboardWidgetItem item,
                                      DashboardPluginData plugin) {
        // no-op
    }

    /**
     * Quick-action buttons are left inert for the same reason as the widget items.
     */
    @Override
    void addOnWidgetQuickActionClickListener(View v, DashboardWidgetTemplate w,
                                             DashboardButton button, DashboardPluginData plugin) {
        // no-op
    }
}
