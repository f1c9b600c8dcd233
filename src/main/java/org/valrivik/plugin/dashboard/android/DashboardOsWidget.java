/*
 * Keeps the state of each placed widget in DashboardStorage maps keyed by the app widget id as a
 * decimal string. One map holds the plugin data, whose first widget is the template to show.
 * Others hold the widget id, page index and last page change, and onDeleted clears all four
 * together. onUpdate pushes the title and tap target at once, then loadItems starts an
 * asynchronous getWidgetData call whose callbacks fill in the item text and push the same
 * RemoteViews again. The VIEW broadcast runs onUpdate for every id of this provider.
 */
package org.valrivik.plugin.dashboard.android;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.RemoteViews;

import java.util.HashMap;
import java.util.Map;

import org.valrivik.platform.android.core.GlobalContext;
import org.valrivik.platform.android.core.ValriVikWorker;
import org.valrivik.platform.android.errors.AuthenticationError;
import org.valrivik.platform.android.errors.LegitimateError;
import org.valrivik.platform.android.io.ObservableThriftCall;
import org.valrivik.platform.android.io.ThriftRequestInfo;
import org.valrivik.platform.android.utils.ClientUriUtils;
import org.valrivik.platform.android.utils.CollectionUtils;
import org.valrivik.plugin.dashboard.R;
import org.valrivik.plugin.dashboard.thrift.DashboardPluginData;
import org.valrivik.plugin.dashboard.thrift.DashboardServiceClient;
import org.valrivik.plugin.dashboard.thrift.DashboardWidgetItem;
import org.valrivik.plugin.dashboard.thrift.DashboardWidgetRequest;
import org.valrivik.plugin.dashboard.thrift.DashboardWidgetResponse;
import org.valrivik.plugin.dashboard.thrift.DashboardWidgetTemplate;

import rx.Observer;

import timber.log.Timber;

/**
 * Home-screen (OS) App Widget. Each placed widget shows the plugin and widget template chosen for
 * it in DashboardWidgetConfigurationFragment: the plugin's name and the first items of the
 * template's getWidgetData, or why there are none (WidgetStatus). A tap opens that plugin through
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
        // Example: in dark mode, darkModeColor 0x336699 gives 0xFF336699. Outside dark mode, color
        // is used if it is set.
        if (isDark && item.darkModeColor != null) {
            return 0xFF000000 | item.darkModeColor;
        }
        if (item.color != null) {
            return 0xFF000000 | item.color;
        }
        if (item.themedColor != null) {
            // A themed colour that Color.parseColor rejects is logged and treated as no colour.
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
        // Any other action, including the system's update and delete broadcasts, goes to
        // AppWidgetProvider, which dispatches it to onUpdate or onDeleted.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Gets the ids of every placed instance of this provider, so all of them are redrawn.
            onUpdate(context, appWidgetManager, appWidgetManager.getAppWidgetIds(new ComponentName(context, DashboardOsWidget.class)));
            return;
        }
        super.onReceive(context, intent);
    }

    private static DashboardStorage getStorage(Context context) {
        // Looked up on each call; the receiver holds no storage of its own.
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
            // Without stored plugin data, only the title is set, and the widget keeps no item text
            // and no tap action.
            views.setTextViewText(R.id.dashboard_os_widget_title, plugin != null ? plugin.localizedName : context.getString(R.string.app_name));
            if (plugin != null) {
                // The tap goes through the dashboard redirectUrl URI, which carries both the
                // plugin id and the plugin's own uri.
                String redirectUri = ClientUriUtils.createPluginUri(context, "dashboard", null, "redirectUrl",
                        CollectionUtils.mapOf("pluginId", plugin.pluginId, "redirectUrl", plugin.uri));
                Intent intent = new Intent(context, DashboardRedirectUrlActivity.class)
                        .setAction(Intent.ACTION_VIEW)
                        .setData(Uri.parse(redirectUri));
                // Using the app widget id as the request code keeps each widget's PendingIntent
                // apart. FLAG_UPDATE_CURRENT keeps an existing one but replaces its extras, and
                // FLAG_IMMUTABLE stops the sender from filling in the intent.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                views.setOnClickPendingIntent(R.id.dashboard_os_widget_root, pendingIntent);
                // The template to show is the first entry of the stored plugin's widgets.
                loadItems(context, appWidgetManager, appWidgetId, plugin.widgets.get(0), views);
            }
            // This first push shows the title and tap target before any data arrives; the
            // callbacks of loadItems push again later.
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    /**
     * Asks the server for the widget's data and shows its first items (a coloured dot before
     * those that have a colour), or the message of its WidgetStatus.
     */
    private static void loadItems(Context context, AppWidgetManager appWidgetManager, int appWidgetId, DashboardWidgetTemplate widget, RemoteViews views) {
        GlobalContext globalContext = (GlobalContext) context.getApplicationContext();
        // Only the template id goes in the request; the template's variant goes to the call
        // through requestInfo.
        DashboardWidgetRequest request = new DashboardWidgetRequest.Builder().widgetId(widget.id).build();
        ThriftRequestInfo requestInfo = new ThriftRequestInfo() {
            @Override
            public String pluginId() {
                return "dashboard";
            }

            @Override
            public String variant() {
                return widget.variant;
            }
        };
        ObservableThriftCall<DashboardWidgetResponse> call = new ObservableThriftCall<>(globalContext,
                () -> new DashboardServiceClient.GetWidgetDataCall(request, ValriVikWorker.getDummyCallback()), requestInfo, r -> false, request);
        // The callbacks run later and capture views and appWidgetManager, so each one updates and
        // pushes the same RemoteViews.
        call.subscribeToData(new Observer<DashboardWidgetResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Timber.e(e, "OS widget %d could not load %s", appWidgetId, widget.id);
                // AuthenticationError is checked first. Any other error that is not a
                // LegitimateError counts as generic.
                WidgetStatus status = e instanceof AuthenticationError ? WidgetStatus.REQUIRE_AUTH
                        : e instanceof LegitimateError ? WidgetStatus.LEGITIMATE_ERROR : WidgetStatus.GENERIC_ERROR;
                // Only a LegitimateError shows the server's own message; the other two statuses
                // use local strings.
                showText(status == WidgetStatus.REQUIRE_AUTH ? context.getString(R.string.dashboard_login_required)
                        : status == WidgetStatus.LEGITIMATE_ERROR ? ((LegitimateError) e).message : context.getString(R.string.sdk_error), status);
            }

            @Override
            public void onNext(DashboardWidgetResponse response) {
                // An empty list shows the server's noDataText, or the local no-data string when
                // noDataText is null.
                if (response.items.isEmpty()) {
                    showText(response.noDataText != null ? response.noDataText : context.getString(R.string.dashboard_widget_no_data), WidgetStatus.EMPTY_WIDGET);
                    return;
                }
                SpannableStringBuilder text = new SpannableStringBuilder();
                // Only the first LIST_WIDGET_MAX_ITEMS_COUNT items are shown, one per line as
                // title and amount.
                for (DashboardWidgetItem item : CollectionUtils.prefix(response.items, DashboardAbstractWidgetFragment.LIST_WIDGET_MAX_ITEMS_COUNT)) {
                    int color = getWidgetItemColor(item, globalContext.isDark());
                    if (color != 0) {
                        // Only the dot takes the colour. SPAN_EXCLUSIVE_EXCLUSIVE keeps the span
                        // from growing onto the title appended after it.
                        text.append("\u2b24 ", new ForegroundColorSpan(color), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    text.append(item.title);
                    if (item.amount != null) {
                        text.append(" ").append(item.amount);
                    }
                    // Every line ends with a newline, the last one included.
                    text.append("\n");
                }
                showText(text, null);
            }

            private void showText(CharSequence text, WidgetStatus status) {
                // With widget debugging on, the template id and status are appended in brackets.
                // After a successful load the status is null and prints as "null".
                if (globalContext.getModel().isWidgetDebugEnabled()) {
                    text = new SpannableStringBuilder(text).append("\n[").append(widget.id).append(" ").append(String.valueOf(status)).append("]");
                }
                views.setTextViewText(R.id.dashboard_os_widget_items, text);
                // Pushes the whole RemoteViews, so the title and tap target set in onUpdate are
                // sent again along with the text.
                appWidgetManager.updateAppWidget(appWidgetId, views);
            }
        });
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Forget everything stored for the removed widgets.
        DashboardStorage storage = getStorage(context);
        // Works on mutable copies of the stored maps and writes each one back whole.
        Map<String, DashboardPluginData> pluginDataMap = new HashMap<>(storage.getWidgetPluginDataMap());
        Map<String, String> widgetIdForOsWidget = new HashMap<>(storage.getWidgetIdForOsWidget());
        Map<String, String> pageIndexForOsWidget = new HashMap<>(storage.getPageIndexForOsWidget());
        Map<String, String> lastPageChangeForOsWidget = new HashMap<>(storage.getLastPageChangeTimestampForOsWidget());
        // All four maps use the decimal app widget id as their key, so one pass removes a widget
        // from each of them.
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
