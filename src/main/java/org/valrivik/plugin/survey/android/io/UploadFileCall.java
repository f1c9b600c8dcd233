/*
 * Builds a multipart POST that uploads the file behind an UploadFileRequest's URI together with
 * its action and form id, and turns a successful reply into its body text. buildRequest reads the
 * request's URI, action and form id; handleResponse checks the status.
 */
package org.valrivik.plugin.survey.android.io;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;

import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.Response;

import org.valrivik.platform.android.io.ValriVikHttpClient;
import org.valrivik.platform.android.io.RawMethodCall;
import org.valrivik.platform.android.utils.FileUtils;

import timber.log.Timber;

/**
 * Processes UploadFileRequests to upload a file to the server.
 */
public class UploadFileCall extends RawMethodCall<UploadFileRequest, String> {

    public UploadFileCall(Context context, UploadFileRequest request) {
        super(context, request);
    }

    @Override
    public Request buildRequest() {
        final Uri uri = getRequest().getUri();

        MultipartBody.Builder builder = null;

        // content URIs are read through the context and file URIs through their path. Any other
        // scheme leaves the builder null.
        if ("content".equals(uri.getScheme())) {
            builder = FileUtils.createBodyFromContent(getContext(), uri);
        } else if ("file".equals(uri.getScheme())) {
            Timber.e(new RuntimeException("We are not supposed to get a file:// uri in survey :-/"));
            builder = FileUtils.createBodyFromFile(uri.getPath());
        }

        // No request is built when the scheme is unsupported or FileUtils returns null.
        if (builder == null) {
            return null;
        }

        final MultipartBody body = builder
                .addFormDataPart("action", getRequest().getAction())
                .addFormDataPart("form_id", getRequest().getFormId())
                .build();

        return new Request.Builder()
                .url(ValriVikHttpClient.DUMMY_URL)
                .post(body)
                .build();
    }

    @Override
    public String handleResponse(Response response) throws IOException {
        // OkHttp counts only 2xx codes as successful, so any other status becomes an IOException.
        if (!response.isSuccessful()) {
            throw new IOException("Failed to upload file: unexpected status code");
        }

        return response.body().string();
    }
}
