/*
 * Builds the row/column order dropdown. MultiPageDropdownDefiner calls injectTo with its own
 * children list, so this dropdown appears below the pages-per-sheet choice.
 */
package org.valrivik.plugin.cloudprint.android.utils;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class DirectionOrderDropdownDefiner extends DropdownDefiner<DirectionOrder> {

    public static void injectTo(List<ConfigParamTuple> configParamTuples, Set<String> enabledConfigs, Map<String, String> defaultConfigs) {
        DirectionOrderDropdownDefiner defin = new DirectionOrderDropdownDefiner();
        DefaultValueDetector<DirectionOrder> defval = defin.getDefaultValueDetector(enabledConfigs, defaultConfigs);
        defin.options = defval.take(DirectionOrder.ROW,
                DirectionOrder.COLUMN);
        defval.apply(defin.options);

        if (!defin.options.isEmpty()) {
            // Like the layout-direction child, this tuple uses 4 as its second argument, where the
            // top-level definers use 0.
            configParamTuples.add(new ConfigParamTuple(1, 4, defin));
        }
    }

    private List<DirectionOrder> options;
    private int selection;

    private DirectionOrderDropdownDefiner() {}

    @Override
    public List<String> getOptions() {
        return options.stream().map(this::toString).collect(Collectors.toList());
    }

    @Override
    public String getSelectedOption() {
        return toString(getDirectionOrder());
    }

    @Override
    public ConfigChangeAction setSelectedIndex(int index) {
        // If no default matched, apply passes index 0, because indexOf(null) is -1. With both
        // values enabled, ROW is then selected.
        selection = index;
        return ConfigChangeAction.NO_OP;
    }

    public DirectionOrder getDirectionOrder() {
        return options.get(selection);
    }

    @Override
    public List<ConfigParamTuple> getChildren() {
        return null;
    }
}
