package org.valrivik.plugin.cloudprint.android.io;

import org.javatuples.Tuple;

/**
 * Request for the thumbnail of one page (0-based) of an uploaded document.
 */
public class DownloadThumbRequest extends Tuple {

    public DownloadThumbRequest(long documentId, int page) {
        super(new Object[] { documentId, page });
    }

    public long getDocumentId() {
        return (Long) getValue(0);
    }

    public int getPage() {
        return (Integer) getValue(1);
    }

    @Override
    public int getSize() {
        return 2;
    }
}
