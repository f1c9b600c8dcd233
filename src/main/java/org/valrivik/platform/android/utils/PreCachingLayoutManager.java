package org.valrivik.platform.android.utils;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A vertical LinearLayoutManager that lays out one extra screen height on each side, so heavy
 * cells (web views) are built before they scroll into view.
 */
public class PreCachingLayoutManager extends LinearLayoutManager {
    private final int extraLayoutSpace;

    public PreCachingLayoutManager(Context context) {
        super(context);
        extraLayoutSpace = context.getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    protected void calculateExtraLayoutSpace(@NonNull RecyclerView.State state, @NonNull int[] extraLayoutSpace) {
        extraLayoutSpace[0] = this.extraLayoutSpace;
        extraLayoutSpace[1] = this.extraLayoutSpace;
    }
}
