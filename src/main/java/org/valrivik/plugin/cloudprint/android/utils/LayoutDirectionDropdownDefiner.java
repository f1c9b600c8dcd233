/*
 * Builds the left-to-right/right-to-left dropdown. MultiPageDropdownDefiner calls injectTo with
 * its children list, which places this dropdown under the pages-per-sheet choice.
 */
package org.valrivik.plugin.cloudprint.android.utils;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class LayoutDirectionDropdownDefiner extends DropdownDefiner<LayoutDirection> {

    public static void injectTo(List<ConfigParamTuple> configParamTuples, Set<String> enabledConfigs, Map<String, String> defaultConfigs) {
        LayoutDirectionDropdownDefiner defin = new LayoutDirectionDropdownDefiner();
        DefaultValueDetector<LayoutDirection> defval = defin.getDefaultValueDetector(enabledConfigs, defaultConfigs);
        defin.options = defval.take(LayoutDirection.LEFT_TO_RIGHT,
                LayoutDirection.RIGHT_TO_LEFT);
        defval.apply(defin.options);

        if (!defin.options.isEmpty()) {
            // Like the direction-order child, this tuple uses 4 as its second argument instead of
            // 0.
            configParamTuples.add(new ConfigParamTuple(1, 4, defin));
        }
    }

    private List<LayoutDirection> options;
    private int selection;

    private LayoutDirectionDropdownDefiner() {}

    @Override
    public List<String> getOptions() {
        return options.stream().map(this::toString).collect(Collectors.toList());
    }

    @Override
    public String getSelectedOption() {
        return toString(getLayoutDirection());
    }

    @Override
    public ConfigChangeAction setSelectedIndex(int index) {
        // If no default matched, apply passes 0, and LEFT_TO_RIGHT is selected when it is enabled.
        selection = index;
        return ConfigChangeAction.NO_OP;
    }

    public LayoutDirection getLayoutDirection() {
        return options.get(selection);
    }

    @Override
    public List<ConfigParamTuple> getChildren() {
        return null;
    }
}
