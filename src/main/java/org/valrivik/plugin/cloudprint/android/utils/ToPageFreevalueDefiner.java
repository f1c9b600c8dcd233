package org.valrivik.plugin.cloudprint.android.utils;

import java.util.Map;

/**
 * Last page of a page range, a child of the page range dropdown.
 */
public class ToPageFreevalueDefiner extends FreevalueDefiner {

    ToPageFreevalueDefiner(Map<String, String> defaultConfigs) {
        super("CloudPrintPageRange.pageTo", defaultConfigs, 1);
    }

    public Integer getToPage() {
        return getValue();
    }
}
