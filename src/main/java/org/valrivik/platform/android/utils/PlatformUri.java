package org.valrivik.platform.android.utils;

import android.net.Uri;

import okhttp3.HttpUrl;

/**
 * A platform URI taken apart (see ClientUriUtils): the endpoint is the last path segment, pluginId
 * and variant come from their query parameters (null when absent), and params holds the other
 * query parameters, in order, on an https URL of the platform host.
 */
public class PlatformUri {
    public final String pluginId;
    public final String variant;
    public final String endpoint;
    public final HttpUrl params;

    private PlatformUri(String pluginId, String variant, String endpoint, HttpUrl params) {
        this.pluginId = pluginId;
        this.variant = variant;
        this.endpoint = endpoint;
        this.params = params;
    }

    /**
     * Returns null for anything but a platform URI, including http(s) links to the platform host.
     */
    public static PlatformUri parse(Uri uri) {
        if (uri == null || !ClientUriUtils.PLATFORM_HOST.equalsIgnoreCase(uri.getHost())
                || uri.getScheme() == null || uri.getScheme().startsWith("http")) {
            return null;
        }
        HttpUrl.Builder params = new HttpUrl.Builder().scheme("https").host(ClientUriUtils.PLATFORM_HOST);
        for (String name : uri.getQueryParameterNames()) {
            if (ClientUriUtils.PLUGIN_ID_PARAM.equals(name) || ClientUriUtils.VARIANT_PARAM.equals(name)) {
                continue;
            }
            for (String value : uri.getQueryParameters(name)) {
                params.addQueryParameter(name, value);
            }
        }
        return new PlatformUri(uri.getQueryParameter(ClientUriUtils.PLUGIN_ID_PARAM),
                uri.getQueryParameter(ClientUriUtils.VARIANT_PARAM),
                uri.getLastPathSegment(),
                params.build());
    }
}
