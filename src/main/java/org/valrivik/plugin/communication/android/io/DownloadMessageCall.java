/*
 * The blob id given to the constructor is the call's request value and is used twice. In
 * buildRequest it becomes the id query parameter on the client's base URL. In handleResponse it
 * selects the local file the body is written to.
 */
package org.valrivik.plugin.communication.android.io;

import android.content.Context;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import org.valrivik.platform.android.io.RawMethodCall;
import org.valrivik.platform.android.io.ValriVikHttpClient;
import org.valrivik.platform.android.utils.IOUtils;
import org.valrivik.plugin.communication.android.CommunicationMainWorker;

/**
 * Downloads a message body (raw download_message of its blob id) to the blob's local path, where
 * the thread screen reads it, and returns that path.
 */
public class DownloadMessageCall extends RawMethodCall<String, String> {

    public DownloadMessageCall(Context context, String blobId) {
        super(context, blobId);
    }

    @Override
    public Request buildRequest() {
        HttpUrl url = ValriVikHttpClient.DUMMY_URL.newBuilder()
                .addQueryParameter("action", "download_message")
                .addQueryParameter("id", getRequest())
                .build();
        return new Request.Builder().url(url).build();
    }

    @Override
    public String handleResponse(Response response) throws IOException {
        // Any non-success status fails before a file path is computed or written.
        if (!response.isSuccessful()) {
            throw new IOException("Failed to download message: unexpected status code");
        }
        // The same blob id that named the download selects the file, so request and file stay
        // paired.
        String path = CommunicationMainWorker.getMessageBlobPath(getContext(), getRequest(), true);
        // The body is streamed to the file rather than read into memory first.
        IOUtils.safeWriteToFile(path, response.body().byteStream());
        return path;
    }
}
