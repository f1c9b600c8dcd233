/*
 * Read-only model for one settings list row, built one of two ways. One is a regular entry with a
 * title, an int thumbnail, a url list and two tracking strings. The other is a banner row. No
 * setters exist, so values are fixed at construction.
 */
package org.valrivik.plugin.dashboard.android.utils;

import java.util.List;

import org.valrivik.plugin.dashboard.thrift.DashboardBanner;

public class SettingsEntry {

    private final int cellType;
    private String title;
    private int thumbnail;
    private final DashboardBanner banner;
    private String trackingText;
    private String trackingValue;
    private List<String> urls;

    public SettingsEntry(int cellType, String title, List<String> urls, int thumbnail, String trackingText, String trackingValue) {
        this.cellType = cellType;
        this.title = title;
        this.thumbnail = thumbnail;
        this.trackingText = trackingText;
        this.trackingValue = trackingValue;
        this.urls = urls;
        this.banner = null;
    }

    /**
     * Leaves title, the tracking strings and urls null and thumbnail 0, so for a banner row only
     * getCellType and getBanner carry data.
     */
    public SettingsEntry(int cellType, DashboardBanner banner) {
        this.cellType = cellType;
        this.banner = banner;
    }

    public int getCellType() {
        return cellType;
    }

    public String getTitle() {
        return title;
    }

    public int getThumbnail() {
        return thumbnail;
    }

    public String getTrackingText() {
        return trackingText;
    }

    public String getTrackingValue() {
        return trackingValue;
    }

    public List<String> getUrls() {
        return urls;
    }

    public DashboardBanner getBanner() {
        return banner;
    }
}
