/*
 * Builds the page range dropdown and its two number children for the first and last page, indented
 * by four, and decides whether those children start in the list. injectTo filters the two choices
 * through the default value detector and applies the default. It adds the dropdown only if a
 * choice remains. setSelectedIndex later reports whether the list must gain or lose the children
 * when the choice moves onto or off PAGE_RANGE.
 */
package org.valrivik.plugin.cloudprint.android.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * All pages or a page range. The range has two children, its first and last page, which are
 * shown while PAGE_RANGE is selected.
 */
public class PageRangeDropdownDefiner extends DropdownDefiner<PageRangeConfig> {

    public static void injectTo(List<ConfigParamTuple> configParamTuples, Set<String> enabledConfigs, Map<String, String> defaultConfigs) {
        PageRangeDropdownDefiner defin = new PageRangeDropdownDefiner();
        DefaultValueDetector<PageRangeConfig> defval = defin.getDefaultValueDetector(enabledConfigs, defaultConfigs);
        defin.options = defval.take(PageRangeConfig.ALL_PAGES, PageRangeConfig.PAGE_RANGE);
        ConfigChangeAction act = defval.apply(defin.options);

        // The children are built even when the dropdown is not shown, so getChildren returns a
        // two-element list for every instance, since the private constructor is reached only from
        // here.
        defin.children = new ArrayList<>();
        defin.children.add(new ConfigParamTuple(5, 4, new FromPageFreevalueDefiner(defaultConfigs)));
        defin.children.add(new ConfigParamTuple(5, 4, new ToPageFreevalueDefiner(defaultConfigs)));

        if (!defin.options.isEmpty()) {
            configParamTuples.add(new ConfigParamTuple(1, 0, defin));
        }
        // The children follow the dropdown straight away when applying the default asked for them
        // or when the current choice is already PAGE_RANGE.
        if (act == ConfigChangeAction.ADD_CHILDREN
                || (!defin.options.isEmpty() && defin.getPageRangeConfig() == PageRangeConfig.PAGE_RANGE)) {
            configParamTuples.addAll(defin.children);
        }
    }

    private List<ConfigParamTuple> children;
    private List<PageRangeConfig> options;
    private int selection;

    private PageRangeDropdownDefiner() {}

    @Override
    public List<String> getOptions() {
        return options.stream().map(this::toString).collect(Collectors.toList());
    }

    @Override
    public String getSelectedOption() {
        return toString(getPageRangeConfig());
    }

    @Override
    public ConfigChangeAction setSelectedIndex(int index) {
        if (index == selection) return ConfigChangeAction.NO_OP;
        PageRangeConfig old = getPageRangeConfig();
        selection = index;
        PageRangeConfig nnew = getPageRangeConfig();
        // Going from ALL_PAGES at index 0 to PAGE_RANGE at index 1 returns ADD_CHILDREN, and going
        // back returns REMOVE_CHILDREN.
        if (old != PageRangeConfig.PAGE_RANGE && nnew == PageRangeConfig.PAGE_RANGE) {
            return ConfigChangeAction.ADD_CHILDREN;
        } else if (old == PageRangeConfig.PAGE_RANGE && nnew != PageRangeConfig.PAGE_RANGE) {
            return ConfigChangeAction.REMOVE_CHILDREN;
        }
        return ConfigChangeAction.NO_OP;
    }

    @Override
    public List<ConfigParamTuple> getChildren() {
        return children;
    }

    public PageRangeConfig getPageRangeConfig() {
        return options.get(selection);
    }
}
