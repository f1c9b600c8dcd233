/*
 * Turns a menu description read from JSON (a title plus a list of options) into one setup callback
 * per option. Each callback, when later given a MenuItem, sets the item's styled title and tinted
 * icon and adds a click handler that logs the tap and opens the option's URL. Nothing is applied
 * to a menu until a caller runs the returned callbacks. Every closure keeps the activity and the
 * logger passed in.
 */
package org.valrivik.platform.android.tuple;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;

import androidx.core.content.ContextCompat;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.valrivik.platform.android.R;
import org.valrivik.platform.android.core.ValriVikActivity;
import org.valrivik.platform.android.utils.CollectionUtils;
import org.valrivik.platform.android.utils.ThemeUtils;

public class RichContextMenu {
    @SerializedName("TITLE")
    public String title;
    @SerializedName("OPTIONS")
    public List<RichContextMenuOption> options;

    public List<Consumer<MenuItem>> getMenuItems(ValriVikActivity activity, BiConsumer<String, Map<String, String>> logAction) {
        List<Consumer<MenuItem>> menu = new ArrayList<>();
        // Throws NullPointerException if OPTIONS was missing from the JSON, while an empty list
        // gives an empty result; the callbacks keep the order of the options.
        for (RichContextMenuOption option: options) {
            menu.add(menuItem -> {
                SpannableString title = new SpannableString(option.text);
                boolean isWarning = "WARNING".equals(option.style);
                // Only the exact style string WARNING turns the text opaque red; any other style,
                // including null, keeps the default text color.
                if (isWarning) {
                    title.setSpan(new ForegroundColorSpan(0xFFFF0000), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                menuItem.setTitle(title);

                int iconRes = option.getIconResource(activity);
                // Zero means no drawable was resolved, so the item gets no icon.
                if (iconRes != 0) {
                    // Warning items tint the icon the same red as their text; all others use
                    // foreground_color.
                    int color = !isWarning ? ContextCompat.getColor(activity, R.color.foreground_color) : 0xFFFF0000;
                    menuItem.setIcon(ThemeUtils.tintDrawable(activity, iconRes, color));
                }
                menuItem.setOnMenuItemClickListener(item -> {
                    logAction.accept("TapContextMenuItem", CollectionUtils.mapOf("text", option.text));
                    activity.openUrl(option.url);
                    // Returning true marks the click as handled.
                    return true;
                });
            });
        }
        return menu;
    }
}
