package org.valrivik.platform.android.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.function.Function;

import org.valrivik.platform.android.utils.DisplayUtils;

/**
 * An empty cell whose height in dp is given per item.
 */
public class SpacerCellDefiner<T> extends CellDefiner<T> {

    public SpacerCellDefiner(Context context, Function<T, Integer> heightDp) {
        super(parent -> {
            View spacer = new View(context);
            // the list's own kind of layout params (a flexbox list casts them to its own)
            RecyclerView.LayoutParams params = ((RecyclerView) parent).getLayoutManager().generateDefaultLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = 0;
            spacer.setLayoutParams(params);
            return spacer;
        }, (item, view) -> {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = DisplayUtils.dp2px(context.getResources().getDisplayMetrics().density, heightDp.apply(item));
            view.setLayoutParams(params);
        });
    }
}
