package org.valrivik.plugin.dashboard.android;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.valrivik.platform.android.core.ValriVikStorage;
import org.valrivik.platform.android.tracker.FirebaseAnalyticsTracker;
import org.valrivik.platform.android.utils.CollectionUtils;
import org.valrivik.platform.android.utils.ListUtils;
import org.valrivik.plugin.dashboard.thrift.DashboardPluginData;
import org.threeten.bp.LocalDate;

import timber.log.Timber;

/**
 * Persisted dashboard preferences: plugin modes, plugin order, click history, shortcut date, and
 * OS widget state keyed by App Widget id strings.
 */
public class DashboardStorage extends ValriVikStorage {

    // old storage key, we keep it there to migrate
    private static final String HIDDEN_PLUGINS_KEY = "HIDDEN_PLUGINS_KEY";

    ////////// STORAGE KEYS //////////

    private static final String PLUGIN_MODE_MAP_KEY = "PLUGIN_MODE_MAP_KEY";
    private static final String USER_PREFERRED_PLUGINS_ORDER_KEY = "USER_PREFERRED_PLUGINS_ORDER_KEY";
    private static final String PLUGIN_CLICK_HISTORY_KEY = "PLUGIN_CLICK_HISTORY";
    private static final String SHORTCUT_CREATION_DATE_KEY = "SHORTCUT_CREATION_DATE";
    private static final String WIDGET_DATA_MAP_KEY = "WIDGET_DATA_MAP_KEY";
    private static final String WIDGET_TEMPLATE_ID_FOR_OS_WIDGET_MAP_KEY = "WIDGET_TEMPLATE_ID_FOR_OS_WIDGET_MAP_KEY";
    private static final String PAGE_INDEX_FOR_OS_WIDGET_MAP_KEY = "PAGE_INDEX_FOR_OS_WIDGET_MAP_KEY";
    private static final String LAST_PAGE_CHANGE_TIMESTAMP_FOR_OS_WIDGET_MAP_KEY = "LAST_PAGE_CHANGE_TIMESTAMP_FOR_OS_WIDGET_MAP_KEY";
    private static final String DISMISSED_BANNER_IDS_KEY = "DISMISSED_BANNER_IDS_KEY";

    // Set to true when we migrated the HIDDEN_PLUGINS_KEY
    private static final String OLD_SHOW_HIDE_MIGRATED_KEY = "OLD_SHOW_HIDE_MIGRATED_KEY";

    ////////// CONST //////////

    private static final int PLUGIN_CLICK_HISTORY_MAX_SIZE = 30; // Keep the last 30 clicks




    private final ThriftyStorage<DashboardPluginData> widgetStorage = new ThriftyStorage<>(DashboardPluginData.ADAPTER);


    @Override
    protected void init(Context context, Bundle savedInstanceState) {
        super.init(context, savedInstanceState);

        // One-time migration. Each id in the old hidden list becomes a "HIDDEN" entry, and this
        // replaces the whole mode map. The flag is written last. The old list must hold no
        // duplicates, because toMap throws on a repeated key.
        if (!storage.getBoolean(OLD_SHOW_HIDE_MIGRATED_KEY, false)) {
            Map<String, String> m = getStringList(HIDDEN_PLUGINS_KEY, new ArrayList<>())
                    .stream()
                    .collect(Collectors.toMap(plugin -> plugin, plugin -> "HIDDEN"));
            putStringList(HIDDEN_PLUGINS_KEY, null);
            setPluginIdWidgetIdMap(m);
            storage.edit().putBoolean(OLD_SHOW_HIDE_MIGRATED_KEY, true).apply();
        }
    }

    /**
     * The user can re-order plugins in the list to suit his desires.
     * We record his preference that he manifested by changing the order in the RecyclerView.
     * <p>
     * There may be new plugins unknown to the user (present in pluginIds but not getPreferredPluginOrder())
     * so we merge them in.
     * <p>
     * If the user manually sorted plugin that are currently hidden, we now have their IDs is his
     * list of preferred plugin order so we remove plugin that are not in pluginIds.
     *
     * @param pluginIds all the known plugins in random order
     * @return all the known plugin in the user's preferred order
     */
    public List<String> getUserPreferredPluginsOrder(List<String> pluginIds) {
        List<String> orderPref = getStringList(USER_PREFERRED_PLUGINS_ORDER_KEY, new ArrayList<>());
        final List<String> plugins = ListUtils.mergeKeepingOrder(orderPref, pluginIds);
        // retainAll keeps the merged order but removes saved ids that are not in pluginIds.
        plugins.retainAll(pluginIds);
        return plugins;
    }

    /**
     * Save the order in which the user wants to see his plugins.
     *
     * @param prioritizedPlugins The plugins in the order the user wants to see them
     */
    public void setUserPreferredPluginsOrder(List<String> prioritizedPlugins) {
        List<String> existingPreferredPluginsOrder = getStringList(USER_PREFERRED_PLUGINS_ORDER_KEY, new ArrayList<>());

        // Merged with the saved order instead of replacing it, so ids absent from
        // prioritizedPlugins, such as hidden plugins, stay in the stored list.
        putStringList(USER_PREFERRED_PLUGINS_ORDER_KEY,
                ListUtils.mergeKeepingOrder(prioritizedPlugins, existingPreferredPluginsOrder));
    }

    /**
     * Adds an entry to the click history
     *
     * @param pluginId plugin that was clicked
     */
    public void pluginClicked(String pluginId) {
        List<String> history = getStringList(PLUGIN_CLICK_HISTORY_KEY, new ArrayList<>());
        history.add(pluginId);
        // Keeps only the newest 30 clicks. With 31 entries, subList(1, 31) drops the oldest.
        if (history.size() > PLUGIN_CLICK_HISTORY_MAX_SIZE) {
            history = history.subList(history.size() - PLUGIN_CLICK_HISTORY_MAX_SIZE, history.size());
        }
        putStringList(PLUGIN_CLICK_HISTORY_KEY, history);
    }

    /**
     * @return A map of pluginId string to a click count
     */
    public Map<String, Long> getPluginsClickCount() {
        // An empty history gives an empty map. Counts cover at most the last 30 clicks, so their
        // sum never exceeds 30.
        List<String> history = getStringList(PLUGIN_CLICK_HISTORY_KEY, Collections.emptyList());
        return history.stream()
                .collect(Collectors.groupingBy(Function.identity(), Collectors.counting()));
    }

    public LocalDate getLastShortcutCreationDate() {
        // With nothing stored this returns epoch day 0, earlier than any real creation date.
        return LocalDate.ofEpochDay(storage.getLong(SHORTCUT_CREATION_DATE_KEY, 0));
    }

    public void createdShortcuts() {
        storage.edit().putLong(SHORTCUT_CREATION_DATE_KEY, LocalDate.now().toEpochDay()).apply();
    }


    /**
     * Values are "ENTRY", "HIDDEN" or a widget id, despite the name.
     */
    private Map<String, String> getPluginIdWidgetIdMap() {
        return getStringMap(PLUGIN_MODE_MAP_KEY, Collections.emptyMap());
    }

    private void setPluginIdWidgetIdMap(Map<String, String> pluginIdWidgetIdMap) {
        putStringMap(PLUGIN_MODE_MAP_KEY, pluginIdWidgetIdMap);
    }

    /**
     *
     * @param wrapper
     * @return Either "ENTRY", "HIDDEN" or a widget id.
     */
    public String getWidgetIdForPlugin(DashboardPluginData wrapper) {
        final String pluginId = wrapper.pluginId;
        Map<String, String> pluginIdWidgetIdMap = getPluginIdWidgetIdMap();
        String mode = pluginIdWidgetIdMap.get(pluginId);
        // Resolution order: stored mode, then the plugin's default widget, then "ENTRY". The
        // server flags below can then override a mode the plugin forbids.
        if (mode == null) {
            mode = wrapper.defaultWidgetId == null ? "ENTRY" : wrapper.defaultWidgetId;
        }
        // Fallback widget is defaultWidgetId, else the first widget's id, else null.
        final String defaultWidgetId = wrapper.defaultWidgetId != null ? wrapper.defaultWidgetId :
                (CollectionUtils.treatNullAsEmpty(wrapper.widgets).isEmpty() ? null : wrapper.widgets.get(0).id);
        if ("ENTRY".equals(mode) && Boolean.TRUE.equals(wrapper.disableShowAsMenuItem)) {
            mode = defaultWidgetId;
        }
        if ("HIDDEN".equals(mode) && Boolean.TRUE.equals(wrapper.disableHideEntry)) {
            // Example: stored "HIDDEN" with both flags true gives the fallback widget. With only
            // disableHideEntry true it gives "ENTRY".
            mode = Boolean.TRUE.equals(wrapper.disableShowAsMenuItem) ? defaultWidgetId : "ENTRY";
        }
        // validate the mode is proper
        final String finalMode = mode;
        // A widget id not among the plugin's widgets, including a null fallback, becomes the first
        // widget's id, or "ENTRY" when there are no widgets.
        if (!("ENTRY".equals(mode) || "HIDDEN".equals(mode)) &&
                CollectionUtils.treatNullAsEmpty(wrapper.widgets).stream().noneMatch(w -> w.id.equals(finalMode))) {
            mode = CollectionUtils.treatEmptyAsNull(wrapper.widgets) == null ? "ENTRY" : wrapper.widgets.get(0).id;
        }
        return mode;
    }

    /**
     *
     * @param wrapper
     * @param mode Either "ENTRY", "HIDDEN" or a widget id.
     */
    public void setWidgetIdForPlugin(DashboardPluginData wrapper, String mode) {
        // Copied because the stored default is Collections.emptyMap(), which rejects put.
        Map<String, String> m = new HashMap<>(getPluginIdWidgetIdMap());
        m.put(wrapper.pluginId, mode);
        setPluginIdWidgetIdMap(m);
    }

    /**
     * Resets user preference for plugin ordering and visibility modes.
     */
    public void resetPluginOrderAndModePreference() {
        // After a reset, getWidgetIdForPlugin falls back to each plugin's defaults and the order
        // falls back to pluginIds.
        putStringMap(PLUGIN_MODE_MAP_KEY, null);
        putStringList(USER_PREFERRED_PLUGINS_ORDER_KEY, null);
    }

    /**
     * @return the ids of the banners the user dismissed on the home screen
     */
    public List<String> getDismissedBannerIds() {
        return getStringList(DISMISSED_BANNER_IDS_KEY, new ArrayList<>());
    }

    /**
     * Keeps a dismissed banner out of the home screen; it stays listed in the settings.
     */
    public void dismissBanner(String bannerId) {
        List<String> ids = getDismissedBannerIds();
        if (!ids.contains(bannerId)) {
            ids.add(bannerId);
            putStringList(DISMISSED_BANNER_IDS_KEY, ids);
        }
    }

    /**
     * The map keys are string representation of the App Widget ids.
     *
     * @return The currently active widgets.
     */
    public Map<String, DashboardPluginData> getWidgetPluginDataMap() {
        try {
            return widgetStorage.getMap(WIDGET_DATA_MAP_KEY, Collections.emptyMap());
        } catch (IllegalStateException e) {
            Timber.e(e, "We could not get the widget plugin data map");
            widgetStorage.putMap(WIDGET_DATA_MAP_KEY, null);
            return Collections.emptyMap();
        }
    }

    /**
     * The map keys are string representation of the App Widget ids.
     *
     * @param m The currently active widgets.
     */
    public void setWidgetPluginDataMap(Map<String, DashboardPluginData> m) {
        widgetStorage.putMap(WIDGET_DATA_MAP_KEY, m);
    }

    /**
     * The map keys are string representation of the App Widget ids.
     *
     * @return The widget template ids currently active
     */
    public Map<String, String> getWidgetIdForOsWidget() {
        return getStringMap(WIDGET_TEMPLATE_ID_FOR_OS_WIDGET_MAP_KEY, Collections.emptyMap());
    }

    /**
     * The map keys are string representation of the App Widget ids.
     */
    public void setWidgetIdForOsWidget(Map<String, String> m) {
        // Reports the OS widget count as an analytics user property before saving. m must be
        // non-null.
        FirebaseAnalyticsTracker.getInstance().userProperty("OS_WIDGET_COUNT", m.size() + "");
        putStringMap(WIDGET_TEMPLATE_ID_FOR_OS_WIDGET_MAP_KEY, m);
    }

    /**
     * The map keys are string representation of the App Widget ids.
     *
     * @return The page indexes for each OsWidget
     */
    public Map<String, String> getPageIndexForOsWidget() {
        return getStringMap(PAGE_INDEX_FOR_OS_WIDGET_MAP_KEY, new HashMap<>());
    }

    /**
     * The map keys are string representation of the App Widget ids.
     */
    public void setPageIndexForOsWidget(Map<String, String> m) {
        putStringMap(PAGE_INDEX_FOR_OS_WIDGET_MAP_KEY, m);
    }


    /**
     * The map keys are string representation of the App Widget ids.
     *
     * @return The last time each OsWidget had a page change
     */
    public Map<String, String> getLastPageChangeTimestampForOsWidget() {
        return getStringMap(LAST_PAGE_CHANGE_TIMESTAMP_FOR_OS_WIDGET_MAP_KEY, new HashMap<>());
    }

    /**
     * The map keys are string representation of the App Widget ids.
     */
    public void setLastPageChangeTimestampForOsWidget(Map<String, String> m) {
        putStringMap(LAST_PAGE_CHANGE_TIMESTAMP_FOR_OS_WIDGET_MAP_KEY, m);
    }

}
