/*
 * Builds the pages-per-sheet dropdown and its two children, the layout-direction and
 * direction-order dropdowns. setSelectedIndex reports when the selection crosses between the null
 * option and a real value. From that result, or from the current selection, injectTo decides
 * whether to append the children after the parent tuple.
 */
package org.valrivik.plugin.cloudprint.android.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.valrivik.plugin.cloudprint.thrift.CloudPrintNbPagesPerSheet;

public class MultiPageDropdownDefiner extends DropdownDefiner<CloudPrintNbPagesPerSheet> {

    public static void injectTo(List<ConfigParamTuple> configParamTuples, Set<String> enabledConfigs, Map<String, String> defaultConfigs) {
        MultiPageDropdownDefiner defin = new MultiPageDropdownDefiner();
        DefaultValueDetector<CloudPrintNbPagesPerSheet> defval = defin.getDefaultValueDetector(enabledConfigs, defaultConfigs);
        // When "CloudPrintNbPagesPerSheet.null" is enabled, null sits at index 0 as the choice
        // that keeps the children out of the list.
        defin.options = defval.take(null,
                CloudPrintNbPagesPerSheet.TWO,
                CloudPrintNbPagesPerSheet.FOUR,
                CloudPrintNbPagesPerSheet.SIX,
                CloudPrintNbPagesPerSheet.NINE,
                CloudPrintNbPagesPerSheet.SIXTEEN);
        // apply goes through setSelectedIndex, which returns NO_OP when the default is at index 0,
        // because selection is already 0. Children are therefore appended from the final selection.
        ConfigChangeAction act = defval.apply(defin.options);

        // The children are built whatever the selection is, so getChildren returns them even while
        // null is selected.
        defin.createChildren(enabledConfigs, defaultConfigs);

        if (!defin.options.isEmpty()) {
            configParamTuples.add(new ConfigParamTuple(1, 0, defin));
        }

        // The emptiness check runs first, so getMultiPageConfig is never called on an empty list.
        // With options [null, TWO] and default TWO, apply returns ADD_CHILDREN. With [TWO, FOUR],
        // apply returns NO_OP but the selection is not null. Both cases append the children.
        if (act == ConfigChangeAction.ADD_CHILDREN
                || (!defin.options.isEmpty() && defin.getMultiPageConfig() != null)) {
            configParamTuples.addAll(defin.getChildren());
        }
    }

    private List<ConfigParamTuple> children;
    private List<CloudPrintNbPagesPerSheet> options;
    private int selection;

    private MultiPageDropdownDefiner() {}

    @Override
    public List<String> getOptions() {
        return options.stream().map(this::toString).collect(Collectors.toList());
    }

    @Override
    public String getSelectedOption() {
        return toString(getMultiPageConfig());
    }

    @Override
    public ConfigChangeAction setSelectedIndex(int index) {
        // For an empty list, apply passes 0, which equals the starting selection, so this early
        // return avoids reading options.
        if (index == selection) return ConfigChangeAction.NO_OP;
        CloudPrintNbPagesPerSheet old = getMultiPageConfig();
        selection = index;
        CloudPrintNbPagesPerSheet nnew = getMultiPageConfig();
        // For example, index 0 (null) to TWO gives ADD_CHILDREN, TWO to null gives
        // REMOVE_CHILDREN, and TWO to FOUR gives NO_OP.
        if (old == null && nnew != null) {
            return ConfigChangeAction.ADD_CHILDREN;
        } else if (old != null && nnew == null) {
            return ConfigChangeAction.REMOVE_CHILDREN;
        } else {
            return ConfigChangeAction.NO_OP;
        }
    }

    @Override
    public List<ConfigParamTuple> getChildren() {
        return children;
    }

    private void createChildren(Set<String> enabledConfigs, Map<String, String> defaultConfigs) {
        children = new ArrayList<>();
        LayoutDirectionDropdownDefiner.injectTo(children, enabledConfigs, defaultConfigs);
        DirectionOrderDropdownDefiner.injectTo(children, enabledConfigs, defaultConfigs);
    }

    public CloudPrintNbPagesPerSheet getMultiPageConfig() {
        return options.get(selection);
    }
}
