package org.valrivik.platform.android.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * RecyclerView adapter whose cells are described by CellDefiners, one per view type. The view type
 * of an item comes from the view type mapper (0 for all items by default); a type without its own
 * definer uses the one of type 0. The item list is used as given, not copied, so changes made to
 * it show after notifyDataSetChanged.
 */
public class RecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int DEFAULT_TYPE = 0;

    private final Map<Integer, CellDefiner<T>> cellDefiners = new HashMap<>();
    private final Map<Integer, BiFunction<T, View, Boolean>> longClickListeners = new HashMap<>();
    private Function<T, Integer> viewTypeMapper = item -> DEFAULT_TYPE;
    private List<T> items = new ArrayList<>();

    public RecyclerAdapter() {
    }

    public RecyclerAdapter(CellDefiner<T> defaultCellDefiner) {
        setCellDefinerForType(DEFAULT_TYPE, defaultCellDefiner);
    }

    public void setCellDefinerForType(int viewType, CellDefiner<T> cellDefiner) {
        cellDefiners.put(viewType, cellDefiner);
    }

    public void setViewTypeMapper(Function<T, Integer> viewTypeMapper) {
        this.viewTypeMapper = viewTypeMapper;
    }

    /**
     * The listener returns true when it consumed the long press.
     */
    public void setLongClickListenerForType(int viewType, BiFunction<T, View, Boolean> listener) {
        longClickListeners.put(viewType, listener);
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    public List<T> getItems() {
        return items;
    }

    public void onItemAdd(int position, T item) {
        items.add(position, item);
        notifyItemInserted(position);
    }

    public void onItemDismiss(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Moves one item, for drag and drop (ReorderingTouchHelper).
     */
    public void onItemMove(int fromPosition, int toPosition) {
        items.add(toPosition, items.remove(fromPosition));
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public int getItemViewType(int position) {
        return viewTypeMapper.apply(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = cellDefinerFor(viewType).getBaker().bake(parent);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    /**
     * The root gets the definer's click listener, each uiElementId view goes to the binder, then
     * the whole cell to the main cell binder, which may replace the click listener.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final T item = items.get(position);
        final CellDefiner<T> cellDefiner = cellDefinerFor(holder.getItemViewType());
        final View view = holder.itemView;

        if (cellDefiner.getOnClickListener() != null) {
            view.setOnClickListener(v -> cellDefiner.getOnClickListener().accept(item));
        }
        if (cellDefiner.getBinder() != null) {
            for (int id : cellDefiner.getUiElementIds()) {
                cellDefiner.getBinder().accept(id, item, view.findViewById(id));
            }
        }
        if (cellDefiner.getMainCellViewBinder() != null) {
            cellDefiner.getMainCellViewBinder().accept(item, view);
        }
        BiFunction<T, View, Boolean> longClickListener = longClickListeners.get(holder.getItemViewType());
        if (longClickListener != null) {
            view.setOnLongClickListener(v -> Boolean.TRUE.equals(longClickListener.apply(item, v)));
        }
    }

    private CellDefiner<T> cellDefinerFor(int viewType) {
        CellDefiner<T> cellDefiner = cellDefiners.get(viewType);
        if (cellDefiner == null) {
            cellDefiner = cellDefiners.get(DEFAULT_TYPE);
        }
        if (cellDefiner == null) {
            throw new IllegalStateException("No cell definer for view type " + viewType);
        }
        return cellDefiner;
    }
}
