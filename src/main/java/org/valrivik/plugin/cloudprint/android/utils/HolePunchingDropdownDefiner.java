/*
 * Builds the hole-punching dropdown with an optional null choice ahead of TWO_HOLES and
 * FOUR_HOLES. Only enabled values are kept and the default is preselected. The definer is added
 * only if at least one option remains.
 */
package org.valrivik.plugin.cloudprint.android.utils;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.valrivik.plugin.cloudprint.thrift.CloudPrintHolePunchingConfig;

public class HolePunchingDropdownDefiner extends DropdownDefiner<CloudPrintHolePunchingConfig> {

    public static void injectTo(List<ConfigParamTuple> configParamTuples, Set<String> enabledConfigs, Map<String, String> defaultConfigs) {
        HolePunchingDropdownDefiner defin = new HolePunchingDropdownDefiner();
        DefaultValueDetector<CloudPrintHolePunchingConfig> defval = defin.getDefaultValueDetector(enabledConfigs, defaultConfigs);
        // If "CloudPrintHolePunchingConfig.null" is enabled, it becomes index 0. It is also the
        // default whenever defaultConfigs has no entry for this type.
        defin.options = defval.take(null,
                CloudPrintHolePunchingConfig.TWO_HOLES,
                CloudPrintHolePunchingConfig.FOUR_HOLES);
        defval.apply(defin.options);

        if (!defin.options.isEmpty()) {
            configParamTuples.add(new ConfigParamTuple(1, 0, defin));
        }
    }

    private List<CloudPrintHolePunchingConfig> options;
    private int selection;

    private HolePunchingDropdownDefiner() {}

    @Override
    public List<String> getOptions() {
        return options.stream().map(this::toString).collect(Collectors.toList());
    }

    @Override
    public String getSelectedOption() {
        return toString(getHolePunchingConfig());
    }

    @Override
    public ConfigChangeAction setSelectedIndex(int index) {
        selection = index;
        return ConfigChangeAction.NO_OP;
    }

    public CloudPrintHolePunchingConfig getHolePunchingConfig() {
        // Returns null when the null option is selected.
        return options.get(selection);
    }

    @Override
    public List<ConfigParamTuple> getChildren() {
        return null;
    }
}
