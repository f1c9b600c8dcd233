package org.valrivik.platform.android.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The same margin, in pixels, on each side of every cell; between two cells it is not doubled.
 */
public class RecyclerViewMarginDecorator extends RecyclerView.ItemDecoration {
    private final int margin;

    public RecyclerViewMarginDecorator(int marginPx) {
        this.margin = marginPx;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.set(margin, parent.getChildAdapterPosition(view) == 0 ? margin : 0, margin, margin);
    }
}
