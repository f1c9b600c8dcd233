/*
 * Immutable row model for a dashboard list, made of an int cell type plus the payload that cell
 * needs: plugin data, a banner or a text. Nothing ties the cell type to which fields are set, and
 * the two-argument constructor leaves banner and text null, so readers must choose fields by cell
 * type.
 */
package org.valrivik.plugin.dashboard.android.utils;

import org.valrivik.plugin.dashboard.thrift.DashboardBanner;
import org.valrivik.plugin.dashboard.thrift.DashboardPluginData;

/**
 * DashboardPluginWrapper is a simple wrapper class that contains a plugin, a banner or a text, and a type of cell
 */
public class DashboardPluginWrapper {
    private final DashboardPluginData plugin;
    private final int cellType;
    private final String text;
    private final DashboardBanner banner;

    public DashboardPluginWrapper(int cellType, DashboardPluginData plugin) {
        this(cellType, plugin, null, null);
    }

    public DashboardPluginWrapper(int cellType, DashboardPluginData plugin, DashboardBanner banner, String text) {
        this.cellType = cellType;
        this.plugin = plugin;
        this.banner = banner;
        this.text = text;
    }

    public DashboardPluginData getPlugin() {
        return plugin;
    }

    public int getCellType() {
        return cellType;
    }

    public DashboardBanner getBanner() {
        return banner;
    }

    public String getText() {
        return text;
    }
}
