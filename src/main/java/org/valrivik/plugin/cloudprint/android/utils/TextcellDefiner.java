package org.valrivik.plugin.cloudprint.android.utils;

/**
 * A read-only cell: a text, a secondary text and an optional URL opened on tap.
 */
public class TextcellDefiner {

    private final String text;
    private final String secondary;
    private final String url;

    public TextcellDefiner(String text, String secondary, String url) {
        this.text = text;
        this.secondary = secondary;
        this.url = url;
    }

    public String getText() {
        return text;
    }

    public String getSecondary() {
        return secondary;
    }

    public String getUrl() {
        return url;
    }
}
