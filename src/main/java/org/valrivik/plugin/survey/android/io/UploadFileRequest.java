package org.valrivik.plugin.survey.android.io;

import android.net.Uri;

import org.javatuples.Tuple;

/**
 * Request to upload a file for a survey form.
 */
public class UploadFileRequest extends Tuple {
	
	/**
	 * Tuple for a request to upload a file
	 */
	public UploadFileRequest(String formId, Uri uri, String action) {
		// The Uri is stored as its string form, at index 1 between formId and action. The getters
		// below depend on this order.
		super(new Object[] { formId, uri.toString(), action });
	}

    public String getFormId() {
        return (String) getValue(0);
    }

    public Uri getUri() {
        // The Uri is parsed again from the stored string on every call.
        return Uri.parse((String) getValue(1));
    }

    public String getAction() {
        return (String) getValue(2);
    }

	@Override
	public int getSize() {
		// This must match the three values passed to the constructor.
		return 3;
	}
	
}
