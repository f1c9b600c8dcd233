/*
 * Builds the paper size dropdown from A4 and A3, keeping the sizes the default value detector lets
 * through, in that order, and selecting the default. The dropdown is added only when at least one
 * size remains. Because it has no children, every selection change returns NO_OP.
 */
package org.valrivik.plugin.cloudprint.android.utils;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.valrivik.plugin.cloudprint.thrift.CloudPrintPaperSize;

/**
 * Paper size dropdown, with no null option.
 */
public class PaperSizeConfigDropdownDefiner extends DropdownDefiner<CloudPrintPaperSize> {

    public static void injectTo(List<ConfigParamTuple> configParamTuples, Set<String> enabledConfigs, Map<String, String> defaultConfigs) {
        PaperSizeConfigDropdownDefiner defin = new PaperSizeConfigDropdownDefiner();
        DefaultValueDetector<CloudPrintPaperSize> defval = defin.getDefaultValueDetector(enabledConfigs, defaultConfigs);
        defin.options = defval.take(CloudPrintPaperSize.A4, CloudPrintPaperSize.A3);
        // The returned action is ignored because this dropdown has no children to add or remove.
        defval.apply(defin.options);

        if (!defin.options.isEmpty()) {
            configParamTuples.add(new ConfigParamTuple(1, 0, defin));
        }
    }

    private List<CloudPrintPaperSize> options;
    private int selection;

    private PaperSizeConfigDropdownDefiner() {}

    @Override
    public List<String> getOptions() {
        return options.stream().map(this::toString).collect(Collectors.toList());
    }

    @Override
    public String getSelectedOption() {
        return toString(getPaperSize());
    }

    @Override
    public ConfigChangeAction setSelectedIndex(int index) {
        selection = index;
        return ConfigChangeAction.NO_OP;
    }

    public CloudPrintPaperSize getPaperSize() {
        // selection indexes the filtered list, so with only A3 enabled, index 0 is A3.
        return options.get(selection);
    }

    @Override
    public List<ConfigParamTuple> getChildren() {
        return null;
    }
}
