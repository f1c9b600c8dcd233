/*
 * Builds the orientation dropdown from PORTRAIT and LANDSCAPE. It keeps the enabled values and
 * preselects the configured default. The definer is added to the tuples only when at least one
 * option is enabled.
 */
package org.valrivik.plugin.cloudprint.android.utils;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.valrivik.plugin.cloudprint.thrift.CloudPrintOrientation;

public class OrientationDropdownDefiner extends DropdownDefiner<CloudPrintOrientation> {

    public static void injectTo(List<ConfigParamTuple> configParamTuples, Set<String> enabledConfigs, Map<String, String> defaultConfigs) {
        OrientationDropdownDefiner defin = new OrientationDropdownDefiner();
        DefaultValueDetector<CloudPrintOrientation> defval = defin.getDefaultValueDetector(enabledConfigs, defaultConfigs);
        // There is no null candidate, so getOrientation always returns a real value whenever
        // options is non-empty.
        defin.options = defval.take(CloudPrintOrientation.PORTRAIT,
                CloudPrintOrientation.LANDSCAPE);
        defval.apply(defin.options);

        if (!defin.options.isEmpty()) {
            configParamTuples.add(new ConfigParamTuple(1, 0, defin));
        }
    }

    private List<CloudPrintOrientation> options;
    private int selection;

    private OrientationDropdownDefiner() {}

    @Override
    public List<String> getOptions() {
        return options.stream().map(this::toString).collect(Collectors.toList());
    }

    @Override
    public String getSelectedOption() {
        return toString(getOrientation());
    }

    @Override
    public ConfigChangeAction setSelectedIndex(int index) {
        // Orientation has no child dropdowns, so every index returns NO_OP.
        selection = index;
        return ConfigChangeAction.NO_OP;
    }

    public CloudPrintOrientation getOrientation() {
        return options.get(selection);
    }

    @Override
    public List<ConfigParamTuple> getChildren() {
        return null;
    }
}
