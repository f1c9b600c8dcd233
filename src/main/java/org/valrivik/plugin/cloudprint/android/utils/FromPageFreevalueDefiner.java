package org.valrivik.plugin.cloudprint.android.utils;

import java.util.Map;

/**
 * First page of a page range, a child of the page range dropdown.
 */
public class FromPageFreevalueDefiner extends FreevalueDefiner {

    FromPageFreevalueDefiner(Map<String, String> defaultConfigs) {
        super("CloudPrintPageRange.pageFrom", defaultConfigs, 1);
    }

    public Integer getFromPage() {
        return getValue();
    }
}
