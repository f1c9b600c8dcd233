/*
 * Fetches a layer's marker icon over HTTP and streams the body to the path held in the request,
 * returning OK once the file is written. A status outside 2xx ends in an IOException, and then
 * nothing is written.
 */
package org.valrivik.plugin.map.android;

import android.content.Context;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

import org.valrivik.platform.android.io.RawMethodCall;
import org.valrivik.platform.android.io.ValriVikHttpClient;
import org.valrivik.platform.android.utils.IOUtils;
import org.valrivik.plugin.map.android.utils.IconsWrapper;
import org.valrivik.plugin.map.thrift.MapStatusCode;

/**
 * Downloads the marker icon of a layer (raw-map?action=get_layer_icon&layer_id) into the file the
 * map decodes its markers from.
 */
public class DownloadIconsCall extends RawMethodCall<IconsWrapper, MapStatusCode> {

    public DownloadIconsCall(Context context, IconsWrapper request) {
        super(context, request);
    }

    @Override
    public Request buildRequest() {
        return new Request.Builder().url(ValriVikHttpClient.DUMMY_URL.newBuilder()
                .addQueryParameter("action", "get_layer_icon")
                .addQueryParameter("layer_id", getRequest().layerId)
                .build()).build();
    }

    @Override
    public MapStatusCode handleResponse(Response response) throws IOException {
        // isSuccessful holds only for codes 200 to 299.
        if (!response.isSuccessful()) {
            throw new IOException("Failed to download the layer icon: unexpected status code");
        }
        // The body is streamed to disk rather than held in memory, and an IOException while
        // writing propagates instead of returning OK.
        IOUtils.safeWriteToFile(getRequest().filePath, response.body().byteStream());
        return MapStatusCode.OK;
    }
}
