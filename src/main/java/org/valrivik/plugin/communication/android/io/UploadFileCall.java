package org.valrivik.plugin.communication.android.io;

import android.content.Context;

import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.Response;

import org.valrivik.platform.android.io.RawMethodCall;
import org.valrivik.platform.android.io.ValriVikHttpClient;
import org.valrivik.platform.android.utils.FileUtils;

/**
 * Uploads a picked file (a content URI) as an attachment of a draft: a multipart POST with the
 * file part, the action upload_attachment and the message id; the reply names the attachment.
 */
public class UploadFileCall extends RawMethodCall<UploadFileRequest, UploadFileResponse> {

    public UploadFileCall(Context context, UploadFileRequest request) {
        super(context, request);
    }

    @Override
    public Request buildRequest() {
        MultipartBody body = FileUtils.createBodyFromContent(getContext(), getRequest().getUri())
                .addFormDataPart("action", "upload_attachment")
                .addFormDataPart("message_id", getRequest().getMessageId())
                .build();
        return new Request.Builder()
                .url(ValriVikHttpClient.DUMMY_URL)
                .post(body)
                .build();
    }

    @Override
    public UploadFileResponse handleResponse(Response response) throws IOException {
        if (!response.isSuccessful()) {
            throw new IOException("Failed to upload file: unexpected status code");
        }
        return new Gson().fromJson(response.body().string(), UploadFileResponse.class);
    }
}
