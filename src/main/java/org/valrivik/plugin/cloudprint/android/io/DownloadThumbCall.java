/*
 * Fetches one page thumbnail from the raw endpoint, stores it in the app cache and checks that it
 * decodes as an image. buildRequest puts the action, document id and page in the query string.
 * handleResponse rejects non-success codes and writes the body to a file named after the document
 * and page. It then reads only the image bounds and returns the path with the width and height.
 */
package org.valrivik.plugin.cloudprint.android.io;

import android.content.Context;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

import org.valrivik.platform.android.io.RawMethodCall;
import org.valrivik.platform.android.io.ValriVikHttpClient;
import org.valrivik.platform.android.utils.IOUtils;

/**
 * Downloads the thumbnail of one page (action "get_thumbnail") into the cache folder and reads its
 * size.
 */
public class DownloadThumbCall extends RawMethodCall<DownloadThumbRequest, DownloadThumbResponse> {

    public DownloadThumbCall(Context context, DownloadThumbRequest request) {
        super(context, request);
    }

    @Override
    public Request buildRequest() {
        return new Request.Builder()
                .url(ValriVikHttpClient.DUMMY_URL.newBuilder()
                        .addQueryParameter("action", "get_thumbnail")
                        .addQueryParameter("document_id", "" + getRequest().getDocumentId())
                        .addQueryParameter("page", "" + getRequest().getPage())
                        .build())
                .build();
    }

    @Override
    public DownloadThumbResponse handleResponse(Response response) throws IOException {
        if (!response.isSuccessful()) {
            throw new IOException("Failed to download thumbnail: unexpected status code " + response.code());
        }
        File folder = new File(getContext().getCacheDir(), "cloudprint");
        //noinspection ResultOfMethodCallIgnored
        folder.mkdirs();
        // Document 42, page 3 gives cacheDir/cloudprint/42_3, so fetching the same page again
        // overwrites the same file.
        String path = new File(folder, getRequest().getDocumentId() + "_" + getRequest().getPage()).getPath();
        IOUtils.safeWriteToFile(path, response.body().byteStream());

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is decoded and no bitmap is allocated; a file that is not an image
        // leaves width and height at -1, which the next check turns into an IOException.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("Failed to download thumbnail: not an image");
        }
        return new DownloadThumbResponse(path, options.outWidth, options.outHeight);
    }
}
