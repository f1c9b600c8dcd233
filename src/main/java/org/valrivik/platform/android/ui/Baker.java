package org.valrivik.platform.android.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;

/**
 * Makes the view of a list cell.
 */
public class Baker {

    /**
     * Builds a new cell view for the given parent, without attaching it.
     */
    @FunctionalInterface
    public interface Iface {
        View bake(ViewGroup parent);
    }

    /**
     * Inflates the layout, with the parent's layout parameters but not attached to it.
     */
    public static Iface of(@LayoutRes int layout) {
        return parent -> LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
    }
}
