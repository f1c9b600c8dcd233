/*
 * Names the plugin and optional variant that a request targets, plus a launch URL that defaults to
 * null; of() wraps fixed values and keeps launchUrl null.
 */
package org.valrivik.platform.android.io;

import androidx.annotation.Nullable;

public abstract class RequestInfo {
    public abstract String variant();
    public abstract String pluginId();
    public @Nullable String launchUrl() {
        return null;
    }

    public static RequestInfo of(final String pluginId, final @Nullable String variant) {
        return new RequestInfo() {
            @Override
            public String pluginId() {
                return pluginId;
            }

            @Override
            public String variant() {
                return variant;
            }
        };
    }

}
