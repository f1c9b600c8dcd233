/*
 * Holds the place where a downloaded thumbnail was saved and its pixel size as read from the image
 * bounds; all fields are final.
 */
package org.valrivik.plugin.cloudprint.android.io;

/**
 * A page thumbnail saved on the device, with its size in pixels.
 */
public class DownloadThumbResponse {

    private final String path;
    private final int widthInPx;
    private final int heightInPx;

    public DownloadThumbResponse(String path, int widthInPx, int heightInPx) {
        this.path = path;
        this.widthInPx = widthInPx;
        this.heightInPx = heightInPx;
    }

    public String getPath() {
        return path;
    }

    public int getWidthInPx() {
        return widthInPx;
    }

    public int getHeightInPx() {
        return heightInPx;
    }

    @Override
    public String toString() {
        // A file at /cache/cloudprint/42_3 that is 600 by 800 prints as
        // "DownloadThumbResponse{path=/cache/cloudprint/42_3, 600x800}".
        return "DownloadThumbResponse{path=" + path + ", " + widthInPx + "x" + heightInPx + "}";
    }
}
