package org.valrivik.platform.android.utils;

import android.content.Context;
import android.net.Uri;

import java.util.Map;

import org.valrivik.platform.android.R;

/**
 * Builds the app's own URIs, on the pc_scheme scheme:
 * plugin URIs pchepvs://<pluginId>.plugin.valrivik.org[/<variant>]/<endpoint>?params and
 * platform URIs pchepvs://platform.valrivik.org/<endpoint>?[pluginId=..&][variant=..&]params.
 * Parameters with a null value are left out.
 */
public final class ClientUriUtils {
    public static final String PLUGIN_HOST_SUFFIX = ".plugin.valrivik.org";
    public static final String PLATFORM_HOST = "platform.valrivik.org";
    public static final String PLUGIN_ID_PARAM = "pluginId";
    public static final String VARIANT_PARAM = "variant";

    private ClientUriUtils() {
    }

    public static String createPluginUri(Context context, String pluginId, String variant, String endpoint, Map<String, String> params) {
        Uri.Builder builder = new Uri.Builder()
                .scheme(context.getString(R.string.pc_scheme))
                .authority(pluginId + PLUGIN_HOST_SUFFIX);
        if (variant != null) {
            builder.appendPath(variant);
        }
        builder.appendPath(endpoint);
        appendParams(builder, params);
        return builder.build().toString();
    }

    public static String createPlatformUri(Context context, String pluginId, String variant, String endpoint, Map<String, String> params) {
        Uri.Builder builder = new Uri.Builder()
                .scheme(context.getString(R.string.pc_scheme))
                .authority(PLATFORM_HOST)
                .appendPath(endpoint);
        if (pluginId != null) {
            builder.appendQueryParameter(PLUGIN_ID_PARAM, pluginId);
        }
        if (variant != null) {
            builder.appendQueryParameter(VARIANT_PARAM, variant);
        }
        appendParams(builder, params);
        return builder.build().toString();
    }

    private static void appendParams(Uri.Builder builder, Map<String, String> params) {
        for (Map.Entry<String, String> param : CollectionUtils.treatNullAsEmpty(params).entrySet()) {
            if (param.getValue() != null) {
                builder.appendQueryParameter(param.getKey(), param.getValue());
            }
        }
    }
}
