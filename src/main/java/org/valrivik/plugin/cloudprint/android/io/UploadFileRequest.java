package org.valrivik.plugin.cloudprint.android.io;

import android.net.Uri;

import org.javatuples.Tuple;

/**
 * Request to upload a file to print. The Uri is kept as its string, so the request is
 * Serializable and can key the worker's cache.
 */
public class UploadFileRequest extends Tuple {

    public UploadFileRequest(Uri uri) {
        super(new Object[] { uri.toString() });
    }

    public Uri getUri() {
        return Uri.parse((String) getValue(0));
    }

    @Override
    public int getSize() {
        return 1;
    }
}
