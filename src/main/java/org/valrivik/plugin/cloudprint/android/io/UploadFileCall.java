/*
 * Uploads a chosen file as a multipart POST to the raw endpoint and turns the plain-text reply
 * into the new document id. buildRequest chooses how to read the file from the Uri scheme and
 * appends the "upload" action field after the file part. handleResponse maps a bad status or an
 * unparsable body to IOException.
 */
package org.valrivik.plugin.cloudprint.android.io;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;

import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.Response;

import org.valrivik.platform.android.io.RawMethodCall;
import org.valrivik.platform.android.io.ValriVikHttpClient;
import org.valrivik.platform.android.utils.FileUtils;

/**
 * Uploads the file to print (multipart, with action "upload") to the raw endpoint; the reply's
 * body is the new document's id.
 */
public class UploadFileCall extends RawMethodCall<UploadFileRequest, UploadFileResponse> {

    public UploadFileCall(Context context, UploadFileRequest request) {
        super(context, request);
    }

    @Override
    public Request buildRequest() {
        final Uri uri = getRequest().getUri();

        MultipartBody.Builder builder = null;
        // A content Uri is read through the context and a file Uri by its path; any other scheme,
        // such as http, leaves the builder null, and buildRequest then returns null.
        if ("content".equals(uri.getScheme())) {
            builder = FileUtils.createBodyFromContent(getContext(), uri);
        } else if ("file".equals(uri.getScheme())) {
            builder = FileUtils.createBodyFromFile(uri.getPath());
        }
        if (builder == null) {
            return null;
        }

        return new Request.Builder()
                .url(ValriVikHttpClient.DUMMY_URL)
                .post(builder.addFormDataPart("action", "upload").build())
                .build();
    }

    @Override
    public UploadFileResponse handleResponse(Response response) throws IOException {
        if (!response.isSuccessful()) {
            throw new IOException("Failed to upload file: unexpected status code " + response.code());
        }
        try {
            // Surrounding whitespace is trimmed, so a body of "123\n" gives 123; an empty or
            // non-numeric body becomes an IOException with the parse error as its cause.
            return new UploadFileResponse(Long.parseLong(response.body().string().trim()));
        } catch (NumberFormatException e) {
            throw new IOException("Failed to upload file: no document id", e);
        }
    }
}
