/*
 * Builds the colour dropdown from COLOR and BLACK_WHITE. Only enabled values are kept and the
 * configured default is preselected. The definer is added to the tuples only if some option is
 * enabled.
 */
package org.valrivik.plugin.cloudprint.android.utils;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.valrivik.plugin.cloudprint.thrift.CloudPrintColorConfig;

public class ColorConfigDropdownDefiner extends DropdownDefiner<CloudPrintColorConfig> {

    public static void injectTo(List<ConfigParamTuple> configParamTuples, Set<String> enabledConfigs, Map<String, String> defaultConfigs) {
        ColorConfigDropdownDefiner defin = new ColorConfigDropdownDefiner();
        DefaultValueDetector<CloudPrintColorConfig> defval = defin.getDefaultValueDetector(enabledConfigs, defaultConfigs);
        // There is no null candidate here, so every kept option is a real value. If neither value
        // is enabled, the list is empty and nothing is added.
        defin.options = defval.take(CloudPrintColorConfig.COLOR,
                CloudPrintColorConfig.BLACK_WHITE);
        defval.apply(defin.options);

        if (!defin.options.isEmpty()) {
            configParamTuples.add(new ConfigParamTuple(1, 0, defin));
        }
    }

    private List<CloudPrintColorConfig> options;
    private int selection;

    private ColorConfigDropdownDefiner() {}

    @Override
    public List<String> getOptions() {
        return options.stream().map(this::toString).collect(Collectors.toList());
    }

    @Override
    public String getSelectedOption() {
        return toString(getColorConfig());
    }

    @Override
    public ConfigChangeAction setSelectedIndex(int index) {
        // A colour choice never changes the option tree, so every index returns NO_OP.
        selection = index;
        return ConfigChangeAction.NO_OP;
    }

    public CloudPrintColorConfig getColorConfig() {
        return options.get(selection);
    }

    @Override
    public List<ConfigParamTuple> getChildren() {
        return null;
    }
}
