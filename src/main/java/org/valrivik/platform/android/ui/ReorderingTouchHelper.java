/*
 * Works as the ItemTouchHelper callback: cells drag only up and down and never swipe. Each onMove
 * reorders the adapter's list at once, so the list already holds the new order during the drag.
 * onMove only sets a flag, and clearView, called when the drag ends, turns that flag into a single
 * onReordered call.
 */
package org.valrivik.platform.android.ui;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.List;

/**
 * Lets the user reorder the cells of a RecyclerAdapter by long-press drag. Only cells of the given
 * view types can be dragged, and only over cells of those types; no type given means every type.
 * onReordered runs when a drag that moved something is released.
 */
public class ReorderingTouchHelper extends ItemTouchHelper.Callback {
    private final RecyclerAdapter<?> adapter;
    private final Runnable onReordered;
    /**
     * Empty when the constructor gets no view types, which isDraggable reads as every type being
     * draggable.
     */
    private final List<Integer> draggableViewTypes;
    private boolean longPressDragEnabled = true;
    /**
     * Set by each onMove and cleared in clearView, so a drag of several steps gives one
     * onReordered call, and a long press released without moving gives none.
     */
    private boolean moved = false;

    public ReorderingTouchHelper(RecyclerAdapter<?> adapter, Runnable onReordered, Integer... draggableViewTypes) {
        this.adapter = adapter;
        this.onReordered = onReordered;
        this.draggableViewTypes = Arrays.asList(draggableViewTypes);
    }

    public void setLongPressDragEnabled(boolean enabled) {
        this.longPressDragEnabled = enabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return longPressDragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    private boolean isDraggable(int viewType) {
        return draggableViewTypes.isEmpty() || draggableViewTypes.contains(viewType);
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Drag flags UP and DOWN with swipe flags 0; returning 0 keeps a non-draggable cell from
        // being picked up at all.
        return isDraggable(viewHolder.getItemViewType()) ? makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) : 0;
    }

    @Override
    public boolean canDropOver(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder current, @NonNull RecyclerView.ViewHolder target) {
        return isDraggable(target.getItemViewType());
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        // Traced with items [a, b, c] and a move from 2 to 0: c is removed, giving [a, b], then
        // inserted at 0, giving [c, a, b].
        adapter.onItemMove(viewHolder.getBindingAdapterPosition(), target.getBindingAdapterPosition());
        moved = true;
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (moved) {
            // Cleared before the callback runs, so the next drag starts with no move recorded.
            moved = false;
            onReordered.run();
        }
    }
}
