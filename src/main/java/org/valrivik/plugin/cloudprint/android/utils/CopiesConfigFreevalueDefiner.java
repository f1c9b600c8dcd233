/*
 * Adds the copies number cell, with no indentation, only when the enabled configs contain
 * "CloudPrintMultipleCopies". Its starting value is the saved entry under that key, so "3" gives
 * 3, while a missing or non-numeric entry gives 1.
 */
package org.valrivik.plugin.cloudprint.android.utils;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Number of copies, one by default.
 */
public class CopiesConfigFreevalueDefiner extends FreevalueDefiner {

    public static void injectTo(List<ConfigParamTuple> configParamTuples, Set<String> enabledConfigs, Map<String, String> defaultConfigs) {
        CopiesConfigFreevalueDefiner defin = new CopiesConfigFreevalueDefiner(defaultConfigs);
        if (defin.isEnabled(enabledConfigs)) {
            configParamTuples.add(new ConfigParamTuple(5, 0, defin));
        }
    }

    private CopiesConfigFreevalueDefiner(Map<String, String> defaultConfigs) {
        super("CloudPrintMultipleCopies", defaultConfigs, 1);
    }

    public Integer getCopies() {
        return getValue();
    }
}
