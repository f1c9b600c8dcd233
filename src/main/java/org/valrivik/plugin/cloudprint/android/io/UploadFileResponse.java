package org.valrivik.plugin.cloudprint.android.io;

/**
 * The id the server gave to an uploaded document.
 */
public class UploadFileResponse {

    private final long documentId;

    public UploadFileResponse(long documentId) {
        this.documentId = documentId;
    }

    public long getDocumentId() {
        return documentId;
    }

    @Override
    public String toString() {
        return "UploadFileResponse{documentId=" + documentId + "}";
    }
}
