package org.valrivik.platform.android.tuple;

import com.google.gson.annotations.SerializedName;

/**
 * Banner read from the X-PC-GENERIC-BANNER header, JSON keys "MESSAGE", "BUTTON" and "URL". The
 * button is only shown when both its text and its URL are present.
 */
public class GenericBanner {
    @SerializedName("MESSAGE")
    public String message;
    @SerializedName("BUTTON")
    public String button;
    @SerializedName("URL")
    public String url;
}
