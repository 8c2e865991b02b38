package net.syvodor.datamining.util;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * List helpers.
 */
public final class Collections2 {

    private Collections2() {}

    /**
     * The first n elements, or all of them if the list is shorter.
     */
    public static <T> ImmutableList<T> take(List<T> list, int n) {
        return ImmutableList.copyOf(list.subList(0, Math.min(n, list.size())));
    }
}
