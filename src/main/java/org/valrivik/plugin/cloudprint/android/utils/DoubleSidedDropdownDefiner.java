/*
 * Builds the double-sided dropdown with an optional null choice ahead of LONG_EDGE and SHORT_EDGE.
 * Enabled values are kept and the default is preselected. The definer is added only when at least
 * one option remains.
 */
package org.valrivik.plugin.cloudprint.android.utils;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.valrivik.plugin.cloudprint.thrift.CloudPrintDoubleSidedConfig;

public class DoubleSidedDropdownDefiner extends DropdownDefiner<CloudPrintDoubleSidedConfig> {

    public static void injectTo(List<ConfigParamTuple> configParamTuples, Set<String> enabledConfigs, Map<String, String> defaultConfigs) {
        DoubleSidedDropdownDefiner defin = new DoubleSidedDropdownDefiner();
        DefaultValueDetector<CloudPrintDoubleSidedConfig> defval = defin.getDefaultValueDetector(enabledConfigs, defaultConfigs);
        // If defaultConfigs has no entry for the type, the default string is
        // "CloudPrintDoubleSidedConfig.null", which equals toString(null). So an enabled null
        // option is selected by default.
        defin.options = defval.take(null,
                CloudPrintDoubleSidedConfig.LONG_EDGE,
                CloudPrintDoubleSidedConfig.SHORT_EDGE);
        defval.apply(defin.options);

        if (!defin.options.isEmpty()) {
            configParamTuples.add(new ConfigParamTuple(1, 0, defin));
        }
    }

    private List<CloudPrintDoubleSidedConfig> options;
    private int selection;

    private DoubleSidedDropdownDefiner() {}

    @Override
    public List<String> getOptions() {
        return options.stream().map(this::toString).collect(Collectors.toList());
    }

    @Override
    public String getSelectedOption() {
        return toString(getDoubleSidedConfig());
    }

    @Override
    public ConfigChangeAction setSelectedIndex(int index) {
        selection = index;
        return ConfigChangeAction.NO_OP;
    }

    public CloudPrintDoubleSidedConfig getDoubleSidedConfig() {
        // Returns null when the null option is selected.
        return options.get(selection);
    }

    @Override
    public List<ConfigParamTuple> getChildren() {
        return null;
    }
}
