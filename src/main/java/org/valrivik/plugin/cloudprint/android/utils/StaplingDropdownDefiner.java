/*
 * Builds the stapling dropdown from four candidates: null for no stapling, then three stapling
 * positions. The default value detector filters these candidates and picks the default. The
 * dropdown is added only when a candidate survives. A selection change never alters the list, as
 * there are no children.
 */
package org.valrivik.plugin.cloudprint.android.utils;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.valrivik.plugin.cloudprint.thrift.CloudPrintStaplingConfig;

/**
 * Stapling dropdown; its null option is no stapling.
 */
public class StaplingDropdownDefiner extends DropdownDefiner<CloudPrintStaplingConfig> {

    public static void injectTo(List<ConfigParamTuple> configParamTuples, Set<String> enabledConfigs, Map<String, String> defaultConfigs) {
        StaplingDropdownDefiner defin = new StaplingDropdownDefiner();
        DefaultValueDetector<CloudPrintStaplingConfig> defval = defin.getDefaultValueDetector(enabledConfigs, defaultConfigs);
        // null is passed first, so if the detector keeps it, the no-stapling choice sits at index
        // 0.
        defin.options = defval.take(null,
                CloudPrintStaplingConfig.TOP_LEFT,
                CloudPrintStaplingConfig.TOP_RIGHT,
                CloudPrintStaplingConfig.DOUBLE_LEFT);
        defval.apply(defin.options);

        if (!defin.options.isEmpty()) {
            configParamTuples.add(new ConfigParamTuple(1, 0, defin));
        }
    }

    private List<CloudPrintStaplingConfig> options;
    private int selection;

    private StaplingDropdownDefiner() {}

    @Override
    public List<String> getOptions() {
        return options.stream().map(this::toString).collect(Collectors.toList());
    }

    @Override
    public String getSelectedOption() {
        return toString(getStaplingConfig());
    }

    @Override
    public ConfigChangeAction setSelectedIndex(int index) {
        selection = index;
        return ConfigChangeAction.NO_OP;
    }

    public CloudPrintStaplingConfig getStaplingConfig() {
        // null here means the no-stapling option is selected.
        return options.get(selection);
    }

    @Override
    public List<ConfigParamTuple> getChildren() {
        return null;
    }
}
