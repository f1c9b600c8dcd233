/*
 * Builds the booklet dropdown. injectTo keeps only the enabled booklet configs and preselects the
 * configured default. It adds the definer to the tuple list only when at least one option remains.
 */
package org.valrivik.plugin.cloudprint.android.utils;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.valrivik.plugin.cloudprint.thrift.CloudPrintBookletConfig;

public class BookletDropdownDefiner extends DropdownDefiner<CloudPrintBookletConfig> {

    public static void injectTo(List<ConfigParamTuple> configParamTuples, Set<String> enabledConfigs, Map<String, String> defaultConfigs) {
        BookletDropdownDefiner defin = new BookletDropdownDefiner();
        DefaultValueDetector<CloudPrintBookletConfig> defval = defin.getDefaultValueDetector(enabledConfigs, defaultConfigs);
        // The null candidate comes first. If "CloudPrintBookletConfig.null" is enabled, it takes
        // index 0, and getBookletConfig can then return null.
        defin.options = defval.take(null,
                CloudPrintBookletConfig.A3_NO_STAPLE,
                CloudPrintBookletConfig.A3_WITH_STAPLE,
                CloudPrintBookletConfig.A4_NO_STAPLE,
                CloudPrintBookletConfig.A4_WITH_STAPLE);
        defval.apply(defin.options);

        if (!defin.options.isEmpty()) {
            configParamTuples.add(new ConfigParamTuple(1, 0, defin));
        }
    }

    private List<CloudPrintBookletConfig> options;
    private int selection;

    private BookletDropdownDefiner() {}

    @Override
    public List<String> getOptions() {
        return options.stream().map(this::toString).collect(Collectors.toList());
    }

    @Override
    public String getSelectedOption() {
        return toString(getBookletConfig());
    }

    @Override
    public ConfigChangeAction setSelectedIndex(int index) {
        // The index is not checked here; it must be valid for options, or getBookletConfig throws.
        selection = index;
        return ConfigChangeAction.NO_OP;
    }

    public CloudPrintBookletConfig getBookletConfig() {
        return options.get(selection);
    }

    @Override
    public List<ConfigParamTuple> getChildren() {
        return null;
    }
}
