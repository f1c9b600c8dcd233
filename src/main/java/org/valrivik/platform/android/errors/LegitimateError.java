package org.valrivik.platform.android.errors;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An error the server expects and explains (X-PC-LEGITIMATE-ERROR), shown to the user as is, with
 * an optional button (X-PC-LEGITIMATE-ERROR-BUTTON, JSON {"TEXT": ..., "URL": ...}). Unchecked,
 * because it is thrown while the response headers are processed; Serializable, because it travels
 * in result Intents.
 */
public class LegitimateError extends RuntimeException {
    public final String message;
    public final LegitimateErrorButton button;

    public LegitimateError(String message, LegitimateErrorButton button) {
        super(message);
        this.message = message;
        this.button = button;
    }

    public static class LegitimateErrorButton implements Serializable {
        @SerializedName("TEXT")
        public String text;
        @SerializedName("URL")
        public String url;
    }
}
