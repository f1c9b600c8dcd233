package org.valrivik.platform.android.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins the non-empty parts of a text, for example a title and a subtitle that may be missing.
 */
public class StringGluer {
    private final List<String> parts = new ArrayList<>();

    /**
     * Null and empty strings are skipped.
     */
    public void addIfNotEmpty(String part) {
        if (part != null && !part.isEmpty()) {
            parts.add(part);
        }
    }

    /**
     * The parts joined with separator, or null when there is none.
     */
    public String getIfNotEmpty(String separator) {
        return parts.isEmpty() ? null : String.join(separator, parts);
    }

    public static String on(String separator, String... parts) {
        StringGluer gluer = new StringGluer();
        for (String part : parts) {
            gluer.addIfNotEmpty(part);
        }
        return gluer.getIfNotEmpty(separator);
    }
}
