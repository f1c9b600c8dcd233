package org.valrivik.plugin.communication.android.io;

import android.net.Uri;

import org.javatuples.Tuple;

/**
 * Request to upload a file as an attachment of a draft.
 */
public class UploadFileRequest extends Tuple {

    public UploadFileRequest(String messageId, Uri uri) {
        super(new Object[] { messageId, uri.toString() });
    }

    public String getMessageId() {
        return (String) getValue(0);
    }

    public Uri getUri() {
        return Uri.parse((String) getValue(1));
    }

    @Override
    public int getSize() {
        return 2;
    }
}
