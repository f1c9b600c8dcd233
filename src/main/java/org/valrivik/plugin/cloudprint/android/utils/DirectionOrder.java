package org.valrivik.plugin.cloudprint.android.utils;

/**
 * Whether the pages of a sheet are laid out row by row or column by column.
 */
public enum DirectionOrder {
    ROW,
    COLUMN
}
