/*
 * Holds shared string values for dashboard data: two key names, seven get_-prefixed action values,
 * four lowercase section item template names and four uppercase widget type names. Template and
 * widget type values differ in case, so one set cannot stand in for the other. The private
 * constructor keeps the class from being instantiated; only its static fields are meant to be
 * used.
 */
package org.valrivik.plugin.dashboard.thrift;

public final class Constants {
    public static final String DASHBOARD_RAW_PLUGIN_ID_KEY = "plugin_id";
    public static final String DASHBOARD_RAW_ACTION_KEY = "action";

    public static final String DASHBOARD_RAW_MANIFEST_KEY                 = "get_manifest";
    public static final String DASHBOARD_RAW_FAVICON_KEY                  = "get_favicon";
    public static final String DASHBOARD_RAW_WEATHER_ICON_KEY             = "get_weather_icon";
    public static final String DASHBOARD_RAW_PLUGIN_ICON_KEY              = "get_plugin_icon";
    public static final String DASHBOARD_RAW_WIDGET_THUMBNAIL_KEY         = "get_widget_thumbnail";
    public static final String DASHBOARD_RAW_INSTITUTION_PHOTO_KEY        = "get_institution_photo";
    /**
     * The value ends in logo, not icon; the string, not the constant name, is what appears in
     * data.
     */
    public static final String DASHBOARD_RAW_INSTITUTION_ICON_KEY         = "get_institution_logo";

    public static final String DASHBOARD_SECTION_ITEM_TEMPLATE_PLAIN = "plain";
    public static final String DASHBOARD_SECTION_ITEM_TEMPLATE_PICTURE = "picture";
    public static final String DASHBOARD_SECTION_ITEM_TEMPLATE_BALANCE = "balance";
    public static final String DASHBOARD_SECTION_ITEM_TEMPLATE_EVENT = "event";

    public static final String WIDGET_TYPE_LIST = "LIST";
    public static final String WIDGET_TYPE_PICTURE = "PICTURE";
    public static final String WIDGET_TYPE_BUTTONS = "BUTTONS";
    public static final String WIDGET_TYPE_BALANCE = "BALANCE";

    private Constants() {
    }
}
