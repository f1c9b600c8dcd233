/*
 * Fetches the full-size picture for a thumbnail id as a raw HTTP call. buildRequest puts the
 * action, thumbnail id and size into the query string. handleResponse checks the status, writes
 * the body to the worker's local picture path and returns a File for that path.
 */
package org.valrivik.plugin.directory.android;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import org.valrivik.platform.android.io.RawMethodCall;
import org.valrivik.platform.android.io.ValriVikHttpClient;
import org.valrivik.platform.android.utils.IOUtils;
import org.valrivik.plugin.directory.thrift.Constants;

/**
 * Downloads the full-size picture of a thumbnail id (raw get_thumbnail, size FULL) into the
 * worker's local path, replacing the picture downloaded before, and returns that file.
 */
public class DownloadPictureCall extends RawMethodCall<String, File> {

    public DownloadPictureCall(Context context, String thumbnailId) {
        super(context, thumbnailId);
    }

    @Override
    public Request buildRequest() {
        // The thumbnail id is the request value given to the constructor, read back through
        // getRequest.
        HttpUrl url = ValriVikHttpClient.DUMMY_URL.newBuilder()
                .addQueryParameter(Constants.DIRECTORY_RAW_ACTION_KEY, Constants.DIRECTORY_RAW_ACTION_GET_THUMBNAIL)
                .addQueryParameter(Constants.DIRECTORY_RAW_THUMBNAIL_ID, getRequest())
                .addQueryParameter(Constants.DIRECTORY_RAW_SIZE, Constants.DIRECTORY_THUMBNAIL_SIZE_FULL)
                .build();
        return new Request.Builder().url(url).build();
    }

    @Override
    public File handleResponse(Response response) throws IOException {
        // A failed status throws before anything is written, so the file at the local path is left
        // untouched.
        if (!response.isSuccessful()) {
            throw new IOException("Failed to download picture: unexpected status code");
        }
        // The path is fetched again on every response, and the returned File names that same path
        // after the body has been written to it.
        String path = DirectoryMainWorker.getLocalPath(getContext(), true);
        IOUtils.safeWriteToFile(path, response.body().byteStream());
        return new File(path);
    }
}
