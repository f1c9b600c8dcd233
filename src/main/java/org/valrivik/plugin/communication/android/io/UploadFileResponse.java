package org.valrivik.plugin.communication.android.io;

/**
 * The server's JSON reply to an upload: the id the new attachment is known by.
 */
public class UploadFileResponse {
    private String attachmentId;

    public String getAttachmentId() {
        return attachmentId;
    }

    @Override
    public String toString() {
        return "UploadFileResponse{attachmentId=" + attachmentId + "}";
    }
}
