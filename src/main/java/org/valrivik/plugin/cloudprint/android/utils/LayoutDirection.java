package org.valrivik.plugin.cloudprint.android.utils;

/**
 * Horizontal direction of the pages laid out on a sheet.
 */
public enum LayoutDirection {
    LEFT_TO_RIGHT,
    RIGHT_TO_LEFT
}
