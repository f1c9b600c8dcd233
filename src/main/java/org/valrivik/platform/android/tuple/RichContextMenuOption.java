/*
 * Holds one context-menu option as read from JSON and maps its icon name to a drawable resource
 * id. A fixed set of built-in names is tried first, then a lookup by name among the app's
 * drawables.
 */
package org.valrivik.platform.android.tuple;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import org.valrivik.platform.android.R;
import org.valrivik.platform.android.utils.StringUtils;

public class RichContextMenuOption {

    @SerializedName("TEXT")
    public String text;
    @SerializedName("URL")
    public String url;
    @SerializedName("ICON")
    public String icon;
    @SerializedName("STYLE")
    public String style;

    public int getIconResource(Context context) {
        String iconName = StringUtils.treatNullAsEmpty(this.icon);
        // A null icon becomes the empty string here, so the switch on a String never throws on
        // null.
        switch (iconName) {
            case "DANGER":
                return R.drawable.sdk_alert;
            case "EDIT":
                return R.drawable.sdk_edit;
            case "INFO":
                return R.drawable.sdk_info;
            case "ADD":
                return R.drawable.sdk_plus;
            case "DELETE":
                return R.drawable.sdk_delete;
        }
        if (this.icon == null) {
            return 0;
        }
        // getIdentifier returns 0 when no drawable has this name, which callers treat as no icon.
        // For example, DANGER returns before reaching this lookup.
        return context.getResources().getIdentifier(this.icon, "drawable", context.getPackageName());
    }

}
