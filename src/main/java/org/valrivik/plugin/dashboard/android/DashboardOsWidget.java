package org.valrivik.plugin.dashboard.android;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.widget.RemoteViews;

import java.util.HashMap;
import java.util.Map;

import org.valrivik.platform.android.core.GlobalContext;
import org.valrivik.platform.android.utils.ClientUriUtils;
import org.valrivik.platform.android.utils.CollectionUtils;
import org.valrivik.plugin.dashboard.R;
import org.valrivik.plugin.dashboard.thrift.DashboardPluginData;
import org.valrivik.plugin.dashboard.thrift.DashboardWidgetItem;

import timber.log.Timber;

/**
 * Home-screen (OS) App Widget. Each placed widget shows the plugin chosen for it in
 * DashboardWidgetConfigurationFragment, and a tap opens that plugin through
 * DashboardRedirectUrlActivity.
 */
public class DashboardOsWidget extends AppWidgetProvider {

    /**
     * Why a widget shows a message instead of its items.
     */
    public enum WidgetStatus {
        GENERIC_ERROR,
        LEGITIMATE_ERROR,
        REQUIRE_AUTH,
        EMPTY_WIDGET
    }

    /**
     * Server colours are RGB values and get a full alpha. The dark mode colour wins in dark mode,
     * then the colour, then the themed colour string (for example "#336699").
     *
     * @return the colour, or 0 when the item has none
     */
    public static int getWidgetItemColor(DashboardWidgetItem item, boolean isDark) {
        if (isDark && item.darkModeColor != null) {
            return 0xFF000000 | item.darkModeColor;
        }
        if (item.color != null) {
            return 0xFF000000 | item.color;
        }
        if (item.themedColor != null) {
            try {
                return Color.parseColor(item.themedColor);
            } catch (IllegalArgumentException e) {
                Timber.e(e, "Unknown widget item color %s", item.themedColor);
            }
        }
        return 0;
    }

    /**
     * The router broadcasts the plugin URI dashboard/refreshWidget (a VIEW intent) to this
     * receiver: every placed widget is drawn again.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            onUpdate(context, appWidgetManager, appWidgetManager.getAppWidgetIds(new ComponentName(context, DashboardOsWidget.class)));
            return;
        }
        super.onReceive(context, intent);
    }

    private static DashboardStorage getStorage(Context context) {
        return GlobalContext.createOrGetStorage(context, null, DashboardStorage.class, null);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Map<String, DashboardPluginData> pluginDataMap = getStorage(context).getWidgetPluginDataMap();
        for (int appWidgetId : appWidgetIds) {
            // A widget not configured yet (or whose configuration was cancelled) shows the app
            // name and does nothing on tap.
            DashboardPluginData plugin = pluginDataMap.get(String.valueOf(appWidgetId));
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.dashboard_os_widget);
            views.setTextViewText(R.id.dashboard_os_widget_title, plugin != null ? plugin.localizedName : context.getString(R.string.app_name));
            if (plugin != null) {
                String redirectUri = ClientUriUtils.createPluginUri(context, "dashboard", null, "redirectUrl",
                        CollectionUtils.mapOf("pluginId", plugin.pluginId, "redirectUrl", plugin.uri));
                Intent intent = new Intent(context, DashboardRedirectUrlActivity.class)
                        .setAction(Intent.ACTION_VIEW)
                        .setData(Uri.parse(redirectUri));
                PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                views.setOnClickPendingIntent(R.id.dashboard_os_widget_root, pendingIntent);
            }
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Forget everything stored for the removed widgets.
        DashboardStorage storage = getStorage(context);
        Map<String, DashboardPluginData> pluginDataMap = new HashMap<>(storage.getWidgetPluginDataMap());
        Map<String, String> widgetIdForOsWidget = new HashMap<>(storage.getWidgetIdForOsWidget());
        Map<String, String> pageIndexForOsWidget = new HashMap<>(storage.getPageIndexForOsWidget());
        Map<String, String> lastPageChangeForOsWidget = new HashMap<>(storage.getLastPageChangeTimestampForOsWidget());
        for (int appWidgetId : appWidgetIds) {
            String key = String.valueOf(appWidgetId);
            pluginDataMap.remove(key);
            widgetIdForOsWidget.remove(key);
            pageIndexForOsWidget.remove(key);
            lastPageChangeForOsWidget.remove(key);
        }
        storage.setWidgetPluginDataMap(pluginDataMap);
        storage.setWidgetIdForOsWidget(widgetIdForOsWidget);
        storage.setPageIndexForOsWidget(pageIndexForOsWidget);
        storage.setLastPageChangeTimestampForOsWidget(lastPageChangeForOsWidget);
    }
}
