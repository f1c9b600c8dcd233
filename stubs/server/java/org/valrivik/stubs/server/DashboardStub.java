package org.valrivik.stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.valrivik.plugin.dashboard.thrift.DashboardBanner;
import org.valrivik.plugin.dashboard.thrift.DashboardButton;
import org.valrivik.plugin.dashboard.thrift.DashboardConfigResponse;
import org.valrivik.plugin.dashboard.thrift.DashboardPluginData;
import org.valrivik.plugin.dashboard.thrift.DashboardPluginUrlRequest;
import org.valrivik.plugin.dashboard.thrift.DashboardPluginUrlResponse;
import org.valrivik.plugin.dashboard.thrift.DashboardStatus;
import org.valrivik.plugin.dashboard.thrift.DashboardWidgetItem;
import org.valrivik.plugin.dashboard.thrift.DashboardWidgetRequest;
import org.valrivik.plugin.dashboard.thrift.DashboardWidgetResponse;
import org.valrivik.plugin.dashboard.thrift.DashboardWidgetTemplate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the dashboard (home screen) service, over the "dashboard" object of the data file:
 * the plugin list with widgets, banners and top bar buttons (getConfig), widget contents
 * (getWidgetData), plugin URLs for redirects and app links (getPluginUrl), and the raw images
 * (plugin icons, widget thumbnails, institution logo and photo).
 */
public class DashboardStub extends PluginService {

    public DashboardStub() {
        super("dashboard");
        method("getConfig", null, DashboardConfigResponse.ADAPTER, (ex, none) -> getConfig(ex));
        method("getWidgetData", DashboardWidgetRequest.ADAPTER, DashboardWidgetResponse.ADAPTER, this::getWidgetData);
        method("getPluginUrl", DashboardPluginUrlRequest.ADAPTER, DashboardPluginUrlResponse.ADAPTER, this::getPluginUrl);
    }

    private DashboardConfigResponse getConfig(Exchange ex) {
        JsonObject d = ex.store.section(pluginId());
        if (isTrue(d, "requireLogin")) {
            ex.requireSession(pluginId());
        }
        String lang = ex.lang();
        List<DashboardPluginData> plugins = new ArrayList<>();
        for (JsonObject p : objects(d, "plugins")) {
            String id = str(p, "pluginId");
            List<DashboardWidgetTemplate> widgets = new ArrayList<>();
            for (JsonObject w : objects(p, "widgets")) {
                widgets.add(new DashboardWidgetTemplate.Builder()
                        .id(str(w, "id"))
                        .name(text(w, "name", lang))
                        .type(str(w, "type"))
                        .variant(str(w, "variant"))
                        .thumbnailUri(fileOverRaw(pluginId(), null, "action", "get_widget_thumbnail", "widget_id", str(w, "id")))
                        .autoPaginationInterval(integer(w, "autoPaginationInterval"))
                        .build());
            }
            plugins.add(new DashboardPluginData.Builder()
                    .pluginId(id)
                    .localizedName(text(p, "name", lang))
                    .uri(str(p, "uri", pluginUri(id, str(p, "variant"), str(p, "endpoint", "main"))))
                    .thumbnailUri(fileOverRaw(pluginId(), null, "action", "get_plugin_icon", "plugin_id", id))
                    .badge(str(p, "badge"))
                    .widgets(widgets.isEmpty() ? null : widgets)
                    .defaultWidgetId(str(p, "defaultWidgetId"))
                    .disableShowAsMenuItem(bool(p, "disableShowAsMenuItem"))
                    .disableHideEntry(bool(p, "disableHideEntry"))
                    .build());
        }
        List<DashboardBanner> banners = new ArrayList<>();
        for (JsonObject b : objects(d, "banners")) {
            banners.add(new DashboardBanner.Builder()
                    .id(str(b, "id"))
                    .title(text(b, "title", lang))
                    .text(text(b, "text", lang))
                    .url(str(b, "url"))
                    .showInSettings(bool(b, "showInSettings"))
                    .backgroundThemedColor(str(b, "backgroundThemedColor"))
                    .build());
        }
        return new DashboardConfigResponse.Builder()
                .plugins(plugins)
                .banners(banners)
                .topBarButtons(d.has("topBarButtons") ? buttons(objects(d, "topBarButtons"), lang) : null)
                .searchUrl(str(d, "searchUrl"))
                .emergencyUrl(str(d, "emergencyUrl"))
                .appTitleOverrideUrl(str(d, "appTitleOverrideUrl"))
                .institutionLogoUri(d.has("institutionLogo") ? fileOverRaw(pluginId(), null, "action", "get_institution_logo") : null)
                .institutionPhotoUri(d.has("institutionPhoto") ? fileOverRaw(pluginId(), null, "action", "get_institution_photo") : null)
                .build();
    }

    /**
     * The widget's items; "itemsByUser" (user name -> items) picks the signed-in user's. A widget
     * with "requiresAuth" answers 401 without a valid session.
     */
    private DashboardWidgetResponse getWidgetData(Exchange ex, DashboardWidgetRequest request) {
        JsonObject w = widget(ex.store.section(pluginId()), request.widgetId);
        if (w == null) {
            throw new HttpError(404);
        }
        String user = isTrue(w, "requiresAuth") ? ex.requireSession(pluginId()) : ex.username();
        String lang = ex.lang();
        if (w.has("legitimateError")) {
            throw new HttpError(legitimateError(w.getAsJsonObject("legitimateError"), lang));
        }
        List<DashboardWidgetItem> items = new ArrayList<>();
        for (JsonObject i : items(w, user)) {
            items.add(new DashboardWidgetItem.Builder()
                    .title(text(i, "title", lang))
                    .subtitle(text(i, "subtitle", lang))
                    .timestamp(number(i, "timestamp"))
                    .amount(str(i, "amount"))
                    .oldAmount(i.has("oldAmount") ? i.get("oldAmount").getAsDouble() : null)
                    .onTapUrl(str(i, "onTapUrl"))
                    .thumbnailId(str(i, "thumbnailId"))
                    .thumbnailUri(str(i, "thumbnailUri"))
                    .themedColor(str(i, "themedColor"))
                    .color(color(i, "color"))
                    .darkModeColor(color(i, "darkModeColor"))
                    .quickActions(i.has("quickActions") ? buttons(objects(i, "quickActions"), lang) : null)
                    .build());
        }
        return new DashboardWidgetResponse.Builder()
                .items(items)
                .settingsUrl(str(w, "settingsUrl"))
                .noDataText(text(w, "noDataText", lang))
                .build();
    }

    /**
     * For a plugin: an empty redirect gives the plugin's URI, a relative one a URI of that plugin,
     * a full URL stays as it is. For "AppLink": the first "appLinks" prefix (URL prefix -> app URI
     * prefix) that the URL starts with is replaced; otherwise the URL comes back unchanged.
     */
    private DashboardPluginUrlResponse getPluginUrl(Exchange ex, DashboardPluginUrlRequest request) {
        JsonObject d = ex.store.section(pluginId());
        String url = request.redirectUrl;
        if ("AppLink".equals(request.pluginId)) {
            JsonElement links = d.get("appLinks");
            if (links != null && links.isJsonObject()) {
                for (Map.Entry<String, JsonElement> link : links.getAsJsonObject().entrySet()) {
                    if (url.startsWith(link.getKey())) {
                        url = link.getValue().getAsString() + url.substring(link.getKey().length());
                        break;
                    }
                }
            }
        } else {
            JsonObject p = find(d, "plugins", "pluginId", request.pluginId);
            if (p == null) {
                throw new HttpError(Reply.status(200).header("X-PC-LEGITIMATE-ERROR", "Unknown plugin " + request.pluginId));
            }
            if (url.isEmpty()) {
                url = str(p, "uri", pluginUri(request.pluginId, str(p, "variant"), str(p, "endpoint", "main")));
            } else if (!url.contains("://")) {
                url = pluginUri(request.pluginId, str(p, "variant"), url.startsWith("/") ? url.substring(1) : url);
            }
        }
        return new DashboardPluginUrlResponse.Builder().pluginUrl(url).status(DashboardStatus.OK).build();
    }

    /**
     * A widget's "legitimateError" ({"message", optional "button": {"text", "url"}}): the reply the
     * app shows as is, with its button.
     */
    private static Reply legitimateError(JsonObject error, String lang) {
        Reply reply = Reply.status(200).header("X-PC-LEGITIMATE-ERROR", text(error, "message", lang));
        if (error.has("button")) {
            JsonObject b = error.getAsJsonObject("button");
            JsonObject button = new JsonObject();
            button.addProperty("TEXT", text(b, "text", lang));
            button.addProperty("URL", str(b, "url"));
            reply.header("X-PC-LEGITIMATE-ERROR-BUTTON", button.toString());
        }
        return reply;
    }

    /** Raw images: get_plugin_icon (plugin "icon", default <pluginId>.png), get_widget_thumbnail, get_institution_logo/photo. */
    @Override
    public Reply raw(Exchange ex) throws IOException {
        JsonObject d = ex.store.section(pluginId());
        String action = String.valueOf(ex.param("action"));
        switch (action) {
            case "get_plugin_icon": {
                JsonObject p = find(d, "plugins", "pluginId", ex.param("plugin_id"));
                return Reply.file(p == null ? null : ex.store.file(str(p, "icon", str(p, "pluginId") + ".png")));
            }
            case "get_widget_thumbnail": {
                JsonObject w = widget(d, ex.param("widget_id"));
                String thumbnailId = ex.param("thumbnail_id");
                if (w == null) {
                    return Reply.notFound();
                }
                if (thumbnailId == null) {
                    return Reply.file(ex.store.file(str(w, "thumbnail", str(w, "id") + ".png")));
                }
                // Only thumbnails that the widget's items name; file <thumbnailId>.png unless it has an extension.
                List<JsonObject> all = items(w, null);
                JsonElement byUser = w.get("itemsByUser");
                if (byUser != null && byUser.isJsonObject()) {
                    for (String user : byUser.getAsJsonObject().keySet()) {
                        all.addAll(items(w, user));
                    }
                }
                boolean named = false;
                for (JsonObject i : all) {
                    named |= thumbnailId.equals(str(i, "thumbnailId"));
                }
                return Reply.file(named ? ex.store.file(thumbnailId.contains(".") ? thumbnailId : thumbnailId + ".png") : null);
            }
            case "get_file": {
                // A file of "files" ({"id", "file" of the files folder, "name" to save it under,
                // "requiresAuth": 401 without a valid session}).
                JsonObject f = find(d, "files", "id", ex.param("file_id"));
                if (f != null && isTrue(f, "requiresAuth")) {
                    ex.requireSession(pluginId());
                }
                return f == null ? Reply.notFound() : Reply.download(ex.store.file(str(f, "file")),
                        str(f, "name", str(f, "file")), ex.header("X-PC-LAST-DOWNLOAD-TIMESTAMP"));
            }
            case "get_institution_logo":
                return Reply.file(ex.store.file(str(d, "institutionLogo")));
            case "get_institution_photo":
                return Reply.file(ex.store.file(str(d, "institutionPhoto")));
            default:
                return Reply.notFound();
        }
    }

    private static JsonObject widget(JsonObject d, String widgetId) {
        for (JsonObject p : objects(d, "plugins")) {
            JsonObject w = find(p, "widgets", "id", widgetId);
            if (w != null) {
                return w;
            }
        }
        return null;
    }

    /** The user's items of "itemsByUser" if it has some for that user, else "items". */
    private static List<JsonObject> items(JsonObject w, String user) {
        JsonElement byUser = w.get("itemsByUser");
        if (user != null && byUser != null && byUser.isJsonObject() && byUser.getAsJsonObject().has(user)) {
            return objects(byUser.getAsJsonObject(), user);
        }
        return objects(w, "items");
    }

    private static List<DashboardButton> buttons(List<JsonObject> list, String lang) {
        List<DashboardButton> buttons = new ArrayList<>();
        for (JsonObject b : list) {
            buttons.add(new DashboardButton.Builder().title(text(b, "title", lang)).icon(str(b, "icon")).url(str(b, "url")).build());
        }
        return buttons;
    }

    /** A colour as an ARGB int, given as a number or "#RRGGBB" / "#AARRGGBB". */
    private static Integer color(JsonObject o, String key) {
        String s = str(o, key);
        if (s == null || !s.startsWith("#")) {
            return integer(o, key);
        }
        long value = Long.parseLong(s.substring(1), 16);
        return (int) (s.length() == 7 ? value | 0xFF000000L : value);
    }
}
