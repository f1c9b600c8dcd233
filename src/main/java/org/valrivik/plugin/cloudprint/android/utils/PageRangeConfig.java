package org.valrivik.plugin.cloudprint.android.utils;

/**
 * Whether the whole document is printed or only a range of its pages.
 */
public enum PageRangeConfig {
    ALL_PAGES,
    PAGE_RANGE
}
