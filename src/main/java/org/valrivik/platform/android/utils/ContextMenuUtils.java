package org.valrivik.platform.android.utils;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import java.util.List;
import java.util.function.Consumer;

public final class ContextMenuUtils {

    private ContextMenuUtils() {
    }

    /**
     * Shows a pop-up menu on the anchor with one item per configurator, in order; each sets its
     * item's title, icon and click listener.
     */
    public static void showContextMenu(View anchor, List<Consumer<MenuItem>> items) {
        PopupMenu popupMenu = new PopupMenu(anchor.getContext(), anchor);
        for (Consumer<MenuItem> item : items) {
            item.accept(popupMenu.getMenu().add(Menu.NONE, Menu.NONE, Menu.NONE, ""));
        }
        popupMenu.setForceShowIcon(true);
        popupMenu.show();
    }
}
