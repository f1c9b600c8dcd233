/*
 * Describes how one kind of list cell is created and filled. A Baker supplies the layout, and
 * uiElementIds lists the child view ids that binder fills one at a time with the element.
 * mainCellViewBinder receives the whole cell view, and onClickListener receives the element. Every
 * callback starts as a no-op, so constructors and setters replace only the parts a caller
 * supplies. The baker has no default and stays null unless one is given.
 */
package org.valrivik.platform.android.ui;

import android.view.View;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.valrivik.platform.android.utils.lambdas.TriConsumer;

public class CellDefiner<T> {
    /**
     * Empty by default, so binder gets no per-id calls unless ids are set.
     */
    private int[] uiElementIds = new int[0];
    private Baker.Iface baker;
    /**
     * Called with one id from uiElementIds, the element, and the matching child view.
     */
    private TriConsumer<Integer, T, View> binder = (id, element, view) -> {
    };
    private Consumer<T> onClickListener = element -> {
    };
    private BiConsumer<T, View> mainCellViewBinder = (element, view) -> {
    };

    public CellDefiner() {
    }

    /**
     * Each constructor leaves the callbacks it does not take at their no-op defaults.
     */
    public CellDefiner(final Baker.Iface baker, final int[] uiElementIds, final TriConsumer<Integer, T, View> binder) {
        this.uiElementIds = uiElementIds;
        this.baker = baker;
        this.binder = binder;
    }

    public CellDefiner(final Baker.Iface baker, final int[] uiElementIds, final TriConsumer<Integer, T, View> binder, BiConsumer<T, View> mainCellViewBinder) {
        this.uiElementIds = uiElementIds;
        this.baker = baker;
        this.binder = binder;
        this.mainCellViewBinder = mainCellViewBinder;
    }

    public CellDefiner(final Baker.Iface baker, final int[] uiElementIds, final TriConsumer<Integer, T, View> binder, Consumer<T> onClickListener) {
        this.uiElementIds = uiElementIds;
        this.baker = baker;
        this.binder = binder;
        this.onClickListener = onClickListener;
    }

    public CellDefiner(final Baker.Iface baker) {
        this.baker = baker;
    }

    public CellDefiner(final Baker.Iface baker, BiConsumer<T, View> mainCellViewBinder) {
        this.baker = baker;
        this.mainCellViewBinder = mainCellViewBinder;
    }

    /**
     * Having no ids, this form relies on the whole-element click listener instead of per-view
     * binding.
     */
    public CellDefiner(final Baker.Iface baker, Consumer<T> onClickListener) {
        this.baker = baker;
        this.onClickListener = onClickListener;
    }

    public Baker.Iface getBaker() {
        return baker;
    }

    /**
     * Setters return void, so unlike BooleanSettingHolder they cannot be chained.
     */
    public void setUiElementIds(int[] uiElementIds) {
        this.uiElementIds = uiElementIds;
    }

    public void setBaker(Baker.Iface baker) {
        this.baker = baker;
    }

    /**
     * Returns the stored array itself, so changes made to it also change this definer.
     */
    public int[] getUiElementIds() {
        return uiElementIds;
    }

    public void setBinder(TriConsumer<Integer, T, View> binder) {
        this.binder = binder;
    }

    public TriConsumer<Integer, T, View> getBinder() {
        return binder;
    }

    public void setOnClickListener(Consumer<T> onClickListener) {
        this.onClickListener = onClickListener;
    }

    public Consumer<T> getOnClickListener() {
        return onClickListener;
    }

    public void setMainCellViewBinder(BiConsumer<T, View> mainCellViewBinder) {
        this.mainCellViewBinder = mainCellViewBinder;
    }

    public BiConsumer<T, View> getMainCellViewBinder() {
        return mainCellViewBinder;
    }
}
