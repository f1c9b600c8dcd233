package org.valrivik.platform.android.utils;

/**
 * Which transfer direction of a raw call reports its progress.
 */
public enum TrackingProgressOption {
    TRACKING_DOWNLOAD,
    TRACKING_UPLOAD,
    TRACKING_BOTH
}
