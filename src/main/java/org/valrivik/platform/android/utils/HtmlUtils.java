package org.valrivik.platform.android.utils;

import android.content.Context;

import androidx.core.content.ContextCompat;

import org.valrivik.platform.android.R;

/**
 * Wraps server HTML in a page that follows the app's look: text in the foreground colour on a
 * transparent background, links in the accent colour, images no wider than the screen.
 */
public final class HtmlUtils {

    private HtmlUtils() {
    }

    public static String htmlWrapper(Context context, String body, String css, boolean withMargins) {
        return htmlWrapper(context, body, css, withMargins, false);
    }

    /**
     * @param css         extra CSS added after the defaults
     * @param withMargins whether the body keeps a margin around its content
     * @param allowZoom   whether the user may pinch to zoom
     */
    public static String htmlWrapper(Context context, String body, String css, boolean withMargins, boolean allowZoom) {
        String textColor = ThemeUtils.colorToHex(ContextCompat.getColor(context, R.color.foreground_color));
        String linkColor = ThemeUtils.colorToHex(ThemeUtils.getThemeAccentColor(context));
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1"
                + (allowZoom ? "" : ", maximum-scale=1, user-scalable=no") + "\">"
                + "<style>"
                + "html, body {background-color: transparent; color: " + textColor + "; font-family: sans-serif; overflow-wrap: break-word;}"
                + "body {margin: " + (withMargins ? "16px" : "0") + ";}"
                + "a {color: " + linkColor + ";}"
                + "img, video, iframe, table {max-width: 100%; height: auto;}"
                + StringUtils.treatNullAsEmpty(css)
                + "</style></head><body>"
                + StringUtils.treatNullAsEmpty(body)
                + "</body></html>";
    }

    public static String aboutPageHtmlWrapper(Context context, String body) {
        return htmlWrapper(context, body, "body {text-align: center;}", true);
    }

    public static String printHelpHtmlWrapper(Context context, String body) {
        return htmlWrapper(context, body, "h2 {font-size: 1.2em;} li {margin-bottom: 4px;}", true);
    }
}
