package org.valrivik.platform.android.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.List;

import org.valrivik.platform.android.R;

/**
 * Plugin ids and variants, from classes and from the app's URIs (see ClientUriUtils).
 */
public final class ValriVikUtils {
    private static final String PLUGIN_PACKAGE_PREFIX = "org.valrivik.plugin.";

    private ValriVikUtils() {
    }

    /**
     * "events" for any class in org.valrivik.plugin.events or below, inner and anonymous classes
     * included; null outside the plugin packages.
     */
    public static String pluginIdFromClass(Class<?> cls) {
        String name = cls.getName();
        if (!name.startsWith(PLUGIN_PACKAGE_PREFIX)) {
            return null;
        }
        String rest = name.substring(PLUGIN_PACKAGE_PREFIX.length());
        int dot = rest.indexOf('.');
        return dot < 0 ? null : rest.substring(0, dot);
    }

    /**
     * The plugin of a plugin URI (from its host) or of a platform URI (its pluginId parameter).
     */
    public static String pluginIdFromUri(Uri uri) {
        if (uri == null || uri.getHost() == null) {
            return null;
        }
        String host = uri.getHost();
        if (host.endsWith(ClientUriUtils.PLUGIN_HOST_SUFFIX)) {
            return host.substring(0, host.length() - ClientUriUtils.PLUGIN_HOST_SUFFIX.length());
        }
        PlatformUri platformUri = PlatformUri.parse(uri);
        return platformUri == null ? null : platformUri.pluginId;
    }

    /**
     * The variant of the intent's pc-scheme URI: for a plugin URI the first of at least two path
     * segments, for a platform URI its variant parameter. Null for any other intent.
     */
    public static String variantFromUri(Context context, Intent intent) {
        Uri uri = intent == null ? null : intent.getData();
        if (uri == null || !context.getString(R.string.pc_scheme).equals(uri.getScheme())) {
            return null;
        }
        PlatformUri platformUri = PlatformUri.parse(uri);
        if (platformUri != null) {
            return platformUri.variant;
        }
        List<String> segments = uri.getPathSegments();
        return segments.size() > 1 ? segments.get(0) : null;
    }
}
