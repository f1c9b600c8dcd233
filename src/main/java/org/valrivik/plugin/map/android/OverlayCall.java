/*
 * Turns an OverlayWrapper into a query carrying its bounds, pixel size and floor, and decodes the
 * reply into a bitmap descriptor for the map. A failed status or a body that cannot be decoded as
 * an image raises IOException, so a caller never receives a null descriptor.
 */
package org.valrivik.plugin.map.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

import org.valrivik.platform.android.io.RawMethodCall;
import org.valrivik.platform.android.io.ValriVikHttpClient;
import org.valrivik.plugin.map.android.utils.OverlayWrapper;

/**
 * Downloads the floor labels of the visible region as one image
 * (raw-map?action=get_overlay&min_lng&min_lat&max_lng&max_lat&width&height&floor), which the map
 * lays over those bounds as a ground overlay.
 */
public class OverlayCall extends RawMethodCall<OverlayWrapper, BitmapDescriptor> {

    public OverlayCall(Context context, OverlayWrapper request) {
        super(context, request);
    }

    @Override
    public Request buildRequest() {
        OverlayWrapper o = getRequest();
        // The doubles are sent in Double.toString form, for example 6.5 as "6.5" and 0.0001 as
        // "1.0E-4".
        return new Request.Builder().url(ValriVikHttpClient.DUMMY_URL.newBuilder()
                .addQueryParameter("action", "get_overlay")
                .addQueryParameter("min_lng", Double.toString(o.minLng))
                .addQueryParameter("min_lat", Double.toString(o.minLat))
                .addQueryParameter("max_lng", Double.toString(o.maxLng))
                .addQueryParameter("max_lat", Double.toString(o.maxLat))
                .addQueryParameter("width", Integer.toString(o.widthPx))
                .addQueryParameter("height", Integer.toString(o.heightPx))
                .addQueryParameter("floor", Integer.toString(o.floor))
                .build()).build();
    }

    @Override
    public BitmapDescriptor handleResponse(Response response) throws IOException {
        if (!response.isSuccessful()) {
            throw new IOException("Failed to download the floor labels: unexpected status code");
        }
        // Reads the whole image into memory, since decodeByteArray needs the full byte array.
        byte[] image = response.body().bytes();
        Bitmap labels = BitmapFactory.decodeByteArray(image, 0, image.length);
        // decodeByteArray returns null when the bytes are not in an image format it can decode.
        if (labels == null) {
            throw new IOException("The floor labels are not an image");
        }
        return BitmapDescriptorFactory.fromBitmap(labels);
    }
}
