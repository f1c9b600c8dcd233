package org.valrivik.platform.android.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

public final class ListUtils {

    private ListUtils() {
    }

    /**
     * A new mutable list: the elements of first in their order, then those of second that first
     * lacks, in their order, without duplicates. For example [b, a] and [a, c, b] give [b, a, c].
     */
    public static List<String> mergeKeepingOrder(List<String> first, List<String> second) {
        LinkedHashSet<String> merged = new LinkedHashSet<>(treatNullAsEmpty(first));
        merged.addAll(treatNullAsEmpty(second));
        return new ArrayList<>(merged);
    }

    public static <T> List<T> treatNullAsEmpty(List<T> list) {
        return list == null ? Collections.emptyList() : list;
    }
}
