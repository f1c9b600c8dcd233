/*
 * Builds a request for the raw download action that carries the file's URL, then streams the reply
 * into the file's local path and returns OK. A status outside 2xx ends in an IOException that
 * includes the code, and then no file is written.
 */
package org.valrivik.plugin.moodle.android.utils;

import android.content.Context;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

import org.valrivik.platform.android.io.RawMethodCall;
import org.valrivik.platform.android.io.ValriVikHttpClient;
import org.valrivik.platform.android.utils.IOUtils;
import org.valrivik.plugin.moodle.android.MoodleMainWorker;
import org.valrivik.plugin.moodle.thrift.Constants;
import org.valrivik.plugin.moodle.thrift.MoodleFile2;
import org.valrivik.plugin.moodle.thrift.MoodleStatusCode2;

/**
 * Downloads a course file (action "download_file", the file's URL as its path) into its local path,
 * which the request's icon field names the course of.
 */
public class DownloadFileCall extends RawMethodCall<MoodleFile2, MoodleStatusCode2> {

    public DownloadFileCall(Context context, MoodleFile2 request) {
        super(context, request);
    }

    @Override
    public Request buildRequest() {
        // The remote URL goes in as a query parameter value, so OkHttp percent-encodes characters
        // such as & and = within it.
        return new Request.Builder()
                .url(ValriVikHttpClient.DUMMY_URL.newBuilder()
                        .addQueryParameter(Constants.MOODLE_RAW_ACTION_KEY, Constants.MOODLE_RAW_ACTION_DOWNLOAD_FILE)
                        .addQueryParameter(Constants.MOODLE_RAW_FILE_PATH, getRequest().url)
                        .build())
                .build();
    }

    @Override
    public MoodleStatusCode2 handleResponse(Response response) throws IOException {
        if (!response.isSuccessful()) {
            throw new IOException("Failed to download file: unexpected status code " + response.code());
        }
        // The target path is derived from the request when the reply arrives, through
        // MoodleMainWorker.getLocalPath, and the body is streamed straight to that file.
        IOUtils.safeWriteToFile(MoodleMainWorker.getLocalPath(getContext(), getRequest(), getRequest().icon, true), response.body().byteStream());
        return MoodleStatusCode2.OK;
    }
}
